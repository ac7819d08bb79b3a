// Stand-in for the ringtone editor's sound picker: lists the audio files in the external Music
// folder; a tap returns the file as RESULT_OK with a file URI.
package com.ringdroid;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RingdroidSelectActivity extends ListActivity {

    private static final List<String> AUDIO = Arrays.asList(".mp3", ".m4a", ".aac", ".wav", ".ogg", ".flac", ".amr");

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub lists only files directly in the public Music folder, matched by extension,
        // while Ringdroid's own picker queries the MediaStore for audio.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File[] found = music.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName().toLowerCase();
                return file.isFile() && name.lastIndexOf('.') >= 0
                        && AUDIO.contains(name.substring(name.lastIndexOf('.')));
            }
        });
        List<String> names = new ArrayList<>();
        if (found != null) {
            Arrays.sort(found);
            for (File file : found) {
                files.add(file);
                names.add(file.getName());
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files.get(position))));
        finish();
    }
}
