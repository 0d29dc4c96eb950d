// Stand-in for FishBun's picker screen (com.sangcomz.fishbun): hands on to the system image picker
// (ACTION_GET_CONTENT, image/*, multiple) and returns RESULT_OK with ArrayList<Uri> extra
// "intent_path" = the already selected images followed by the picked ones, capped at the picker
// count; RESULT_CANCELED when nothing was picked.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

public class PickerActivity extends Activity {
    public static final String EXTRA_SELECTED = "fishbun_selected_images";
    public static final String EXTRA_PICKER_COUNT = "fishbun_picker_count";
    public static final String EXTRA_LIMIT_TEXT = "fishbun_limit_text";
    public static final String EXTRA_NOTHING_TEXT = "fishbun_nothing_text";
    public static final String RESULT_PATHS = "intent_path";
    /** Request code of the system picker started by this activity. */
    public static final int REQUEST_SYSTEM_PICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the system picker is already open
        }
        // Unlike FishBun, which shows the device's images in its own grid screen, this stub hands
        // the choice to whichever app answers ACTION_GET_CONTENT for images.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(pick, REQUEST_SYSTEM_PICKER);
        } catch (ActivityNotFoundException e) {
            finishWithNothing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICKER) {
            return;
        }
        ArrayList<Uri> picked = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) picked.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
        }
        if (picked.isEmpty()) {
            finishWithNothing();
            return;
        }
        ArrayList<Uri> result = new ArrayList<>();
        ArrayList<Uri> selected = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED);
        if (selected != null) result.addAll(selected);
        result.addAll(picked);
        int count = getIntent().getIntExtra(EXTRA_PICKER_COUNT, Integer.MAX_VALUE);
        // FishBun blocks selecting past the count and shows the limit text at that moment. Here
        // any number comes back and the list is cut afterwards, keeping earlier selections first.
        if (result.size() > count) {
            result = new ArrayList<>(result.subList(0, Math.max(count, 0)));
            toast(getIntent().getStringExtra(EXTRA_LIMIT_TEXT));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(RESULT_PATHS, result));
        finish();
    }

    private void finishWithNothing() {
        toast(getIntent().getStringExtra(EXTRA_NOTHING_TEXT));
        setResult(RESULT_CANCELED);
        finish();
    }

    private void toast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }
}
