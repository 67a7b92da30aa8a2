package com.galberio.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import javazoom.jl.player.Player;

/**
 * Plays an MP3 file on its own thread, so that the caller goes on at once.
 */
public class MP3Player {

	public void playMP3(final String path) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// play() closes the player and the file at the end
					new Player(new BufferedInputStream(new FileInputStream(path))).play();
				} catch (Exception e) { e.printStackTrace(); }
			}
		}).start();
	}
}
