package com.fenvara.homepluslight.rec;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fenvara.homepluslight.tools.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of the device's audio library, as the music pages list and play them.
 */
public class LocalMusicUtils {
    public static List<Song> list = new ArrayList<>();

    /**
     * Refills list with the audio marked as music: title, content uri and duration in ms.
     */
    public static void getmusic(Context context) {
        list.clear();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, null);
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            String path = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString();
            list.add(new Song(cursor.getString(1), path, cursor.getInt(2)));
        }
        cursor.close();
    }
}
