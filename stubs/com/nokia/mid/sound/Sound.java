package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia sound API of the phone, which no package registry serves. It keeps only
 * the members SoundPlayer calls, plays nothing and prints what it is asked to play.
 */
public class Sound {
    private final int length;
    private final int type;

    public Sound(byte[] data, int type) {
        this.length = data.length;
        this.type = type;
    }

    public void play(int loops) {
        System.out.println("Sound: " + length + " bytes of type " + type + ", " + loops + " time(s)");
    }
}
