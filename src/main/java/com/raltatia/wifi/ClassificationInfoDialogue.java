/*
 * Activity that shows the wifitype_info_dialogue layout and closes itself when the user taps its
 * root layoutInfoDialog container.
 */
package com.raltatia.wifi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class ClassificationInfoDialogue extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifitype_info_dialogue);

        final RelativeLayout layoutInfoScreen = (RelativeLayout) this.findViewById(R.id.layoutInfoDialog);
        // The listener sits on the whole container, so any tap inside it that no child consumes
        // ends the activity.
        layoutInfoScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassificationInfoDialogue.this.finish();
            }
        });
    }

}
