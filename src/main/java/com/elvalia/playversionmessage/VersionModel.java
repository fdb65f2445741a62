/*
 * Holds an update notice that Gson parses from a JSON file: an error code matching one of the
 * UPDATE_ constants, a version code and per-language store messages. loadFromJson reads the whole
 * file into one string and parses it, returning null on any failure. getPlayStoreMessage then
 * picks the message for a language.
 */
package com.elvalia.playversionmessage;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class VersionModel {

    static final String TAG = VersionModel.class.getSimpleName();

    public static final int UPDATE_FATAL = 0;//you can no longer use this old version
    public static final int UPDATE_TRIVIAL = 2;
    public static final int UPDATE_NORMAL = 1;

    /**
     * Gson fills these fields by name, so the JSON keys must match them exactly.
     */
    private PlayStoreVersionMessage[] playStoreVersionMessages;
    private int errorCode;
    private  int versionCode;

    public int getErrorCode() {
        return errorCode;
    }

    public PlayStoreVersionMessage getPlayStoreMessage(String language)
    {
        if(playStoreVersionMessages == null) {
            return  null;
        }

        // A case-sensitive exact match is required, so "en" does not match "en_US". Null entries
        // are skipped. With no match, element 0 is returned, which may itself be null. An empty
        // array throws.
        for (PlayStoreVersionMessage message : playStoreVersionMessages) {

            if(message == null){
                continue;
            }
            if(message.getLanguage().equals(language)){
                return message;
            }
        }

        return playStoreVersionMessages[0];

    }

    public int getVersionCode() {
        return versionCode;
    }


    public static VersionModel loadFromJson(String jsonPath){

        String jsonString = "";

        try {
            FileInputStream fstream = new FileInputStream(jsonPath);
            // Get the object of DataInputStream
            DataInputStream in = new DataInputStream(fstream);
            // The reader decodes with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;

            //Read File Line By Line
            while ((strLine = br.readLine()) != null) {
                // Lines are joined without separators, which JSON tolerates because line breaks
                // are only whitespace between tokens.
                jsonString += strLine;
            }

            //Close the input stream
            in.close();


            Gson gson = new Gson();
            VersionModel version = gson.fromJson(jsonString, VersionModel.class);
            return  version;

        } catch (Exception e) {//Catch exception if any
          // A missing file or malformed JSON is logged and yields null, so callers must check the
          // result.
          Log.e(TAG,"Error: " + e.getMessage());
          return  null;
        }
    }
}
