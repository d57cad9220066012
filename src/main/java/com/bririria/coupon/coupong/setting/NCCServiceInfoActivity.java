/*
 * Shows a menu of three legal documents and opens NCCUserClauseActivity for the chosen one. Each
 * link view uses this activity's onClick, which maps the view id to a ClauseType and hands it to
 * openClause. The enum travels as a serializable extra under the key NCCUserClauseActivity reads.
 * Moving forward slides left, and both the back arrow and the system back key slide right.
 */
package com.bririria.coupon.coupong.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;

public class NCCServiceInfoActivity extends NCCActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ncc_activity_service_info);

        setupBackButton();
        setupLinkListeners();
    }

    private void setupBackButton() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    private void setupLinkListeners() {
        findViewById(R.id.tvAccessTerms).setOnClickListener(this);
        findViewById(R.id.tvInformationPolicy).setOnClickListener(this);
        findViewById(R.id.tvLicense).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays null for any id not listed below, and openClause treats null as a no-op.
        ClauseType type = null;
        switch (view.getId()) {
            case R.id.tvAccessTerms:
                type = ClauseType.ACCESS_TERMS;
                break;
            case R.id.tvInformationPolicy:
                type = ClauseType.INFORMATION_POLICY;
                break;
            case R.id.tvLicense:
                type = ClauseType.LICENSE;
                break;
        }

        openClause(type);
    }

    private void openClause(ClauseType type) {
        if (type == null) {
            return;
        }

        Intent intent = new Intent(this, NCCUserClauseActivity.class);
        intent.putExtra("extra_key_user_clause_info", type);
        // With CLEAR_TOP, if a clause screen is already running in this task, the activities above
        // it are closed instead of another instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
