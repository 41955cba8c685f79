/*
 * Holds one dialogue line of a comic: the page, panel and head it belongs to by numeric ID, its
 * text, a duration and two sound names. copy, fromMap and toMap each call the base version first,
 * so the shared fields are handled once in ServerDM, then handle these seven fields.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class DialogLineDM extends ServerDM {

    public static final String COMIC_PAGE_ID = "comicPageID";
    public static final String COMIC_PANEL_ID = "comicPanelID";
    public static final String DIALOG_HEAD_ID = "dialogHeadID";
    public static final String LINE = "line";
    public static final String DURATION = "duration";
    public static final String SOUND_ON = "soundOn";
    public static final String SOUND_OFF = "soundOff";

    public int comicPageID;
    public int comicPanelID;
    public int dialogHeadID;
    public String line;
    public int duration;
    public String soundOn;
    public String soundOff;

    public void copy(ServerDM _rhs) {
        super.copy(_rhs);
        
        // Only a DialogLineDM source works; the strings are shared by reference, which is harmless
        // as Java strings are immutable.
        DialogLineDM __rhs = (DialogLineDM)_rhs;
        comicPanelID = __rhs.comicPanelID;
        dialogHeadID = __rhs.dialogHeadID;
        comicPageID = __rhs.comicPageID;
        line = __rhs.line;
        duration = __rhs.duration;
        soundOn = __rhs.soundOn;
        soundOff = __rhs.soundOff;
    }

    @Override
    public int getType() {
        return PersistConstants.DIALOGLINEDM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> _initMap) {
        super.fromMap(_initMap);
        // The three IDs and the duration must arrive as decimal strings: a missing key or
        // non-numeric text throws NumberFormatException and a non-String value throws
        // ClassCastException, while the text and sound fields just become null when absent.
        comicPanelID = Integer.valueOf((String)_initMap.get(COMIC_PANEL_ID));
        dialogHeadID = Integer.valueOf((String)_initMap.get(DIALOG_HEAD_ID));
        comicPageID = Integer.valueOf((String)_initMap.get(COMIC_PAGE_ID));
        line = (String)_initMap.get(LINE);
        duration = Integer.valueOf((String)_initMap.get(DURATION));
        soundOn = (String)_initMap.get(SOUND_ON);
        soundOff = (String)_initMap.get(SOUND_OFF);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> __map = super.toMap();
        // Numbers are put as boxed Integer objects, not the strings fromMap reads, so the value
        // types in this map differ from those fromMap accepts.
        __map.put(COMIC_PANEL_ID, comicPanelID);
        __map.put(DIALOG_HEAD_ID, dialogHeadID);
        __map.put(COMIC_PAGE_ID, comicPageID);
        __map.put(LINE, line);
        __map.put(DURATION, duration);
        __map.put(SOUND_ON, soundOn);
        __map.put(SOUND_OFF, soundOff);
        return __map;
    }

    @Override
    public String toString(){
        return "dialogue line " + id;
    }
}
