/*
 * Shows a menu screen whose back control closes it and whose two text entries each open another
 * screen, one for basic information and one for development.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ln.hearben.R;

public class PartyBuildMapActivity extends Activity {
    private TextView tvBasicInfo;
    private TextView tvDevelop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_build_map);
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        tvBasicInfo = (TextView) findViewById(R.id.party_build_map_basic_info);
        tvDevelop = (TextView) findViewById(R.id.party_build_map_develop);
        // Each entry starts its screen with this activity as the context and passes no extras.
        tvBasicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PartyBuildMapActivity.this,PartyBuildMapBasicInfoActivity.class);
                startActivity(intent);
            }
        });
        tvDevelop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PartyBuildMapActivity.this,PartyBuildMapDevelopActivity.class);
                startActivity(intent);
            }
        });
    }
}
