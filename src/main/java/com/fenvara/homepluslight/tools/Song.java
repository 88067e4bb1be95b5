package com.fenvara.homepluslight.tools;

/**
 * A song of the audio library: name, content uri and duration in ms.
 */
public class Song {
    private String name;
    private String path;
    private int duration;
    public boolean isPlaying = false;

    public Song(String name, String path, int duration) {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
