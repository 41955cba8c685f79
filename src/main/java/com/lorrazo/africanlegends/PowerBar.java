/*
 * Draws one fighter's power bar with libGDX, as a background and border texture stretched to the
 * bar's size, plus a bucketed percentage, a name and the shield and attack counts. Each draw call
 * adds the frame's delta time, so isFinished turns true once draws have covered 3.75 seconds since
 * construction. animateShield sets a flag that makes each following draw enlarge the shared font
 * by 0.1. A Timer task 0.05 s later clears the flag and resets the scale to 1. The font's colour
 * and scale are left set after draw returns.
 */
package com.lorrazo.africanlegends;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;

public class PowerBar {

	private AfricanLegends _game;
	private BitmapFont _font;
	public String _text;
	private Vector2 _pos;
	private Vector2 _currentPos;
	private float _time;
	private static final float duration = 3.75f; 
	/**
	 * Drawn stretched to width, so it shrinks as width falls, while the border uses border_width.
	 */
	TextureRegion _imgTimeBackground;
	TextureRegion _powerBorder;
	public int shield = 0;
	public int attack = 0;
	public boolean aniShield = false;
	
	private Color _backColor; 
	private Color _frontColor; 
	public int width;
	public int height;
	public int border_width;
	public Color barColor;
	float  scaleAni = 1;
	int barpercent;
	
	public PowerBar(AfricanLegends game, BitmapFont font, String text,
			float x, float y, boolean isOpponent) {
		_backColor = Color.BLACK.cpy();
		_frontColor = Color.WHITE.cpy();
		
		width = 250;
		height = 30;
		border_width = width;
		barColor = Color.YELLOW.cpy();
		_game = game;
		_font = font;
		_text = text;
		_pos = new Vector2(x, y);
		_currentPos = Vector2.Zero.cpy();
		_time = 0;
		_imgTimeBackground = new TextureRegion(_game.getAssetManager().get(
				"data/timeBackground.png", Texture.class));
		_powerBorder = new TextureRegion(_game.getAssetManager().get(
				"data/power_border.png", Texture.class));
		
		// Only the local player's bar replaces the passed text with the current hero's name; an
		// unmatched hero keeps the passed text.
		if(!isOpponent){
			if(game._currentPlayer == AfricanLegends.Players.SHAKA)
				_text = "Shaka";
			else if(game._currentPlayer == AfricanLegends.Players.WUZU)
				_text = "Wuzu";
			else if(game._currentPlayer == AfricanLegends.Players.SHIZO)
				_text = "Shizo";
			else if(game._currentPlayer == AfricanLegends.Players.RUDDY)
				_text = "Ruddy";
		}
	}

	public void draw() {
		SpriteBatch batch = _game.getSpriteBatch();
		// The time the bar has been drawn, read by isFinished.
		_time += Gdx.graphics.getDeltaTime();
		
		if(width<= 0){
			barpercent = 0;
			// width and 255 are both int, so width/255 is 0 for any width up to 254 and the font
			// is pure red here.
			_font.setColor(1 - width/255, width/255, 0.0f, 1.0f);
		}else if(width<= 50){
			barpercent = 20;
			_font.setColor(1 - width/255, width/255, 0.0f, 1.0f);
		}else if(width<= 100){
			barpercent = 40;
			_font.setColor(1 - width/255, width/255, 0.0f, 1.0f);
		}else if(width<= 150){
			barpercent = 50;
			 _font.setColor(1 - width/255, width/255, 0.0f, 1.0f);
		}else if(width <= 200){
			barpercent = 80;
			 _font.setColor(1 - width/255, width/255, 0.0f, 1.0f);
		}else if(width <= 250){
			barpercent = 100;
			 // At width 250, (250+5)/255 is 1, so a full bar colours the percentage pure green
			 // instead of red.
			 _font.setColor(1 - (width+5)/255, (width + 5)/255, 0.0f, 1.0f);
		}
		
		batch.draw(_imgTimeBackground, _pos.x, _pos.y, width, height);
		batch.draw(_powerBorder, _pos.x, _pos.y, border_width, height);

		// draw the text
		_font.draw(batch, String.valueOf(barpercent) + "%", (int) _pos.x + border_width/2 - 20,
				(int) _pos.y - 30);
		_font.setColor(Color.WHITE);
		_font.draw(batch, _text, (int) _pos.x, (int) _pos.y + 30);
		
		//Power up
		if(aniShield){
			_font.setColor(Color.YELLOW);
			// The scale grows by 0.1 every frame while the flag is set, and the field keeps the
			// enlarged value.
			_font.setScale(scaleAni+= 0.1);
		}else{
			_font.setScale(scaleAni);
		}
		_font.draw(batch, "Shield: "+shield, (int) _pos.x, (int) _pos.y + 60);
		_font.draw(batch, "Attack: "+attack, (int) _pos.x, (int) _pos.y + 90);
		
	}
	
	
	
	public void animateShield(){
		aniShield = true;
		float interval = 0.05f;
		Timer.schedule(new Timer.Task(){

		@Override
		public void run() {
			aniShield = false;
			scaleAni = 1;
			 
		}}, interval);
		
		
	}
	
	public void resetBar(){
		// Only width is restored; the elapsed time that isFinished reads is not reset.
		width = 250;
	}
	
	
	
	public boolean isFinished()
	{
		return _time >= duration;
	}
}
