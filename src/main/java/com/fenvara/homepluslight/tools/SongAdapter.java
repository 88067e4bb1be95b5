/*
 * Adapts Song items into list rows that show each song's name, with the text colour chosen by
 * whether the song is playing.
 */
package com.fenvara.homepluslight.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvara.homepluslight.R;

import java.util.List;

public    class SongAdapter extends ArrayAdapter<Song> {
    private int resourceId;
    Integer index;
    TextView songName;//音频名称



    public SongAdapter(Context context, int textViewResourceId, List<Song> objects) {
        super(context, textViewResourceId, objects);
        resourceId=textViewResourceId;


    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Song song=getItem(position);
        // convertView is not reused, so every call inflates a fresh row from the layout id passed
        // to the constructor.
        View view = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
        // songName is a shared field, so after each call it refers to the most recently built row.
        songName=view.findViewById(R.id.item_text_music);

        songName.setText(song.getName());

        if(song.isPlaying){
            songName.setTextColor(view.getResources().getColor(R.color.main_but_Color1));
        }else{
            songName.setTextColor(view.getResources().getColor(R.color.main_but_Color2));
        }




        return view;

    }



}
