/*
 * Holds a named sound with its URL and owning comic id, and copies or converts these after the
 * parent fields; it is also marked Serializable.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.io.Serializable;
import java.util.Map;

public class ComicSoundM extends ServerDM implements Serializable{

    /**
     * Fixed stream version, so Java serialization keeps accepting saved instances after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 2508816635993171353L;
    public static final String NAME = "name";
    public static final String SOUND_URL = "soundUrl";
    public static final String COMIC_ID = "comicId";
    public String name;
    public String soundUrl;
    public int comicId;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        // Throws ClassCastException if src is not a ComicSoundM, after the parent fields are
        // copied.
        ComicSoundM soundSrc = (ComicSoundM) src;
        this.name = soundSrc.name;
        this.soundUrl = soundSrc.soundUrl;
        this.comicId = soundSrc.comicId;
    }

    @Override
    public int getType() {
        return PersistConstants.COMIC_SOUNDDM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        this.name = (String) initMap.get(NAME);
        this.soundUrl = (String) initMap.get(SOUND_URL);
        // The comic id must be a decimal string, or NumberFormatException is thrown; name and
        // soundUrl are only cast and may be null.
        this.comicId = Integer.valueOf((String) initMap.get(COMIC_ID));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        result.put(NAME, name);
        result.put(SOUND_URL, soundUrl);
        result.put(COMIC_ID, comicId);
        return result;
    }

}
