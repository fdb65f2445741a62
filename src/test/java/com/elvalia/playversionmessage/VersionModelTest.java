/*
 * Checks the version model parsed from JSON and the update dialog built from it. load writes a
 * temporary JSON file with a given errorCode, version 7, and English then German messages, and
 * parses it through loadFromJson. clickUpdate passes the chosen message and the error code to the
 * dialog through its argument bundle, shows the dialog and presses its positive button. The tests
 * check language selection with fallback, and that the fatal code finishes the host while the
 * normal and trivial codes leave it running.
 */
package com.elvalia.playversionmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvalia.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class VersionModelTest {

    static VersionModel load(int errorCode) throws Exception {
        // A new temp file per call keeps each model's error code separate.
        File json = File.createTempFile("version", ".json");
        try (FileWriter out = new FileWriter(json)) {
            out.write("{\"errorCode\": " + errorCode + ", \"versionCode\": 7,\n \"playStoreVersionMessages\": [\n"
                    + "{\"language\": \"en\", \"title\": \"Update\", \"message\": \"A new version is out\"},\n"
                    + "{\"language\": \"de\", \"title\": \"Aktualisieren\", \"message\": \"Neue Version\"}]}");
        }
        // The JSON lists en before de, which is what makes English the fallback for an unknown
        // language below.
        return VersionModel.loadFromJson(json.getPath());
    }

    /** Shows the model's dialog for a language, clicks its button; returns the host activity. */
    static FragmentActivity clickUpdate(VersionModel model, String language) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PlayStoreVersionMessage message = model.getPlayStoreMessage(language);
        // The dialog takes its title, text and error code from these bundle keys, so they must
        // match the keys it reads.
        Bundle args = new Bundle();
        args.putString("title", message.getTitle());
        args.putString("msg", message.getMessage());
        args.putInt("err", model.getErrorCode());
        PlayStoreVersionDialog dialog = new PlayStoreVersionDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "update");
        // A fragment's show is committed asynchronously, so the looper must run before getDialog
        // returns the shown dialog.
        ShadowLooper.idleMainLooper();
        assertEquals(message.getMessage(), ((android.widget.TextView) dialog.getDialog().findViewById(R.id.md_styled_dialog_description)).getText().toString());
        dialog.getDialog().findViewById(R.id.md_positive_button).performClick();
        // The positive button opens the app's market page whatever the error code.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        return activity;
    }

    @Test
    public void picksTheMessageForALanguageElseTheFirst() throws Exception {
        VersionModel model = load(VersionModel.UPDATE_NORMAL);
        assertEquals(7, model.getVersionCode());
        assertEquals("Neue Version", model.getPlayStoreMessage("de").getMessage());
        // fr has no entry, so the first one, English, is used.
        assertEquals("Update", model.getPlayStoreMessage("fr").getTitle());
    }

    @Test
    public void updateButtonOpensStoreAndClosesOnlyOnFatal() throws Exception {
        // Each call builds a new host activity, so the finishing state from one error code cannot
        // carry into the next.
        assertTrue(clickUpdate(load(VersionModel.UPDATE_FATAL), "de").isFinishing());
        assertFalse(clickUpdate(load(VersionModel.UPDATE_NORMAL), "en").isFinishing());
        assertFalse(clickUpdate(load(VersionModel.UPDATE_TRIVIAL), "en").isFinishing());
    }
}
