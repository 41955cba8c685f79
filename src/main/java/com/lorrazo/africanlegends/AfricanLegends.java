package com.lorrazo.africanlegends;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The game: loads the bars' textures, then draws the player's and the opponent's PowerBars.
 */
public class AfricanLegends implements ApplicationListener {

	public enum Players { SHAKA, WUZU, SHIZO, RUDDY }

	private static PlatformResolver platformResolver;

	public Players _currentPlayer = Players.SHAKA;

	private AssetManager _assetManager;
	private SpriteBatch _batch;
	private BitmapFont _font;
	private PowerBar _playerBar;
	private PowerBar _opponentBar;

	public static void setPlatformResolver(PlatformResolver resolver) {
		platformResolver = resolver;
	}

	public AssetManager getAssetManager() {
		return _assetManager;
	}

	public SpriteBatch getSpriteBatch() {
		return _batch;
	}

	@Override
	public void create() {
		_assetManager = new AssetManager();
		_assetManager.load("data/timeBackground.png", Texture.class);
		_assetManager.load("data/power_border.png", Texture.class);
		_assetManager.finishLoading();

		_batch = new SpriteBatch();
		_font = new BitmapFont();

		float top = Gdx.graphics.getHeight() - 150;
		_playerBar = new PowerBar(this, _font, "", 20, top, false);
		_opponentBar = new PowerBar(this, _font, "Opponent", Gdx.graphics.getWidth() - 270, top, true);
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		_batch.begin();
		_playerBar.draw();
		_opponentBar.draw();
		_batch.end();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		_batch.dispose();
		_font.dispose();
		_assetManager.dispose();
	}
}
