/*
 * Screen for entering a nickname that hands it back to the calling activity as a result. OK
 * returns the text in the "nick" extra with `RESULT_OK`, or `RESULT_CANCELED` when the text is
 * empty. Cancel and back both leave as cancelled, and delete only clears the field.
 */
package com.gardetor.loan.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gardetor.loan.R;

public class NickActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText nickInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        nickInput = (EditText) findViewById(R.id.nick);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
       switch (v.getId()){
           case R.id.back:
               // No result is set, so the caller receives Android's default `RESULT_CANCELED`.
               onBackPressed();
               break;
           case R.id.delete:
               // Clears the field without leaving the screen.
               nickInput.setText("");
               break;
           case R.id.cancel:
               setResult(RESULT_CANCELED);
               finish();
               break;
           case R.id.ok:
               // The text is not trimmed. "  " counts as non-empty and is returned as the
               // nickname.
               String nick = nickInput.getText().toString();
               if(TextUtils.isEmpty(nick)){
                   setResult(RESULT_CANCELED);
                   finish();
               }else{
                   Intent data = new Intent();
                   // The key "nick" must match what `MineInfoActivity` reads in its
                   // `REQUEST_CODE_NICK` case.
                   data.putExtra("nick",nick);
                   setResult(RESULT_OK,data);
                   finish();
               }
               break;
           default:
               break;
       }
    }
}
