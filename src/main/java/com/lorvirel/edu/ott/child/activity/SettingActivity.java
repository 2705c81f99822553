/*
 * Lets the user pick one of three age ranges on checkboxes and saves the choice as preferences.
 * init wires the views and two shared listeners. It must run before initData, which calls the
 * checked listener directly to preselect the stored choice, or the first box when none is stored.
 * The checked listener keeps the three boxes mutually exclusive and records the chosen text and
 * parent id in fields that confirmBtn compares with the stored text. An eduId is fetched through
 * HuanEduUC and saved when none is stored.
 */
package com.lorvirel.edu.ott.child.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.uc.HuanEduUC;

import tv.huan.sdk.tj.external.TVProbe;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG=SettingActivity.class.getSimpleName();

  private CheckBox setting_cb1;
  private CheckBox setting_cb2;
  private CheckBox setting_cb3;
  private ImageView setting_iv1;
  private ImageView setting_iv2;
  private ImageView setting_iv3;
  private Button setting_btn_confirm;
  private TextView setting_version;
  private CompoundButton.OnCheckedChangeListener checkedListener;
  private View.OnFocusChangeListener focusChangeListener;


  /**
   * The checkbox last chosen through checkedListener; focusChangeListener compares each view
   * against it to pick the selected or the plain artwork.
   */
  private CompoundButton currentbuttonView=null;
  /**
   * Age text read from preferences in initData; confirmBtn compares the new choice against it, and
   * onKeyDown treats empty as no choice saved yet.
   */
  private String oldCheckedContent="";
  private String currentCheckedContent="";
  private String currentParentId="";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(TAG, "onCreate...");
    GlobalMethod.addActivity(this);
    setContentView(R.layout.activity_setting);
    init();
    eduId=GlobalMethod.getPreferences(mContext, "eduId");
    // Runs only when no eduId is stored; the callback saves whatever id it receives and then calls
    // showEduId.
    if(TextUtils.isEmpty(eduId)){
      HuanEduUC.getInstance().getEduIdByMac(mContext, "ott_child", new HuanEduUC.UcCallback() {
        
        @Override
        public void postResult(int what, boolean isSucceed, String eduId_L) {
          GlobalMethod.savePreference(mContext, "eduId", eduId_L);
          showEduId();
        }
      });
    }
    initData();
    
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.i(TAG, "onResume...");
    showEduId();
    if (ConstantUtil.HUAN_TVPROBE_OPEN) {
      TVProbe.onResume(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.i(TAG, "onPause...");
    if (ConstantUtil.HUAN_TVPROBE_OPEN) {
      TVProbe.onPause(this);
    }
  }

  private void initData() {
    oldCheckedContent=GlobalMethod.getPreferences(this, ConstantUtil.PREFERENCE_KEY_AGE);
    Log.i(TAG, "initData...oldCheckedContent1=="+oldCheckedContent);
    // A stored text that matches none of the three strings leaves nothing preselected, so the
    // current content and parent id stay empty.
    if(!TextUtils.isEmpty(oldCheckedContent)){
      if(oldCheckedContent.equals(getString(R.string.setting_jiazhangye_content1))){
        checkedListener.onCheckedChanged(setting_cb1, true);//pre select
        setting_cb1.requestFocus();
      }else if(oldCheckedContent.equals(getString(R.string.setting_jiazhangye_content2))){
        checkedListener.onCheckedChanged(setting_cb2, true);
        setting_cb2.requestFocus();
      }else if(oldCheckedContent.equals(getString(R.string.setting_jiazhangye_content3))){
        checkedListener.onCheckedChanged(setting_cb3, true);
        setting_cb3.requestFocus();
      }
    }else{
      // With nothing stored, the first box is preselected, so the first visit starts with a
      // selection that can be saved.
      checkedListener.onCheckedChanged(setting_cb1, true);
      setting_cb1.requestFocus();
    }
    
    // Builds the app name, " V" and the version name, for example "Name V1.2".
    String versions=mContext.getString(R.string.app_name) + " V" + GlobalMethod.getVersionName(mContext);
    setting_version.setText(versions);
  }

  private void init() {
    focusChangeListener=new View.OnFocusChangeListener(){

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Relies on the tags set in init: each checkbox carries its ImageView, and each image
        // carries 1, 2 or 3 to pick the matching age-range artwork; any other number leaves the
        // image unchanged.
        CompoundButton buttonView=(CompoundButton)v;
        ImageView iv=(ImageView)buttonView.getTag();
        int tag=(Integer)iv.getTag();
        // The selected box gets the highlighted background and highlighted image while focused.
        if(hasFocus&&buttonView==currentbuttonView){
          buttonView.setBackgroundResource(R.drawable.set_select_h_1);
          switch (tag) {
            case 1:
              iv.setImageResource(R.drawable.boy_0_1_h);
              break;
            case 2:
              iv.setImageResource(R.drawable.boy_1_3_h);
              break;
            case 3:
              iv.setImageResource(R.drawable.boy_3_6_h);
              break;
          }
        }else if(!hasFocus&&buttonView==currentbuttonView){
          buttonView.setBackgroundResource(R.drawable.set_select_b);
          switch (tag) {
            case 1:
              iv.setImageResource(R.drawable.boy_0_1_b);
              break;
            case 2:
              iv.setImageResource(R.drawable.boy_1_3_b);
              break;
            case 3:
              iv.setImageResource(R.drawable.boy_3_6_b);
              break;
          }
        }else{
          switch (tag) {
            case 1:
              iv.setImageResource(hasFocus?R.drawable.boy_0_1_h:R.drawable.boy_0_1_n);
              break;
            case 2:
              iv.setImageResource(hasFocus?R.drawable.boy_1_3_h:R.drawable.boy_1_3_n);
              break;
            case 3:
              iv.setImageResource(hasFocus?R.drawable.boy_3_6_h:R.drawable.boy_3_6_n);
              break;
          }
        }
      }
      
    };

    checkedListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing here; only a check triggers the reselection below.
        if (isChecked) {
          setting_cb1.setChecked(false);
          setting_cb2.setChecked(false);
          setting_cb3.setChecked(false);
          setting_iv1.setImageResource(R.drawable.boy_0_1_n);
          setting_iv2.setImageResource(R.drawable.boy_1_3_n);
          setting_iv3.setImageResource(R.drawable.boy_3_6_n);
          // The previous selection gets its selector background back and becomes focusable and
          // clickable again.
          if(currentbuttonView!=null){
            currentbuttonView.setBackgroundResource(R.drawable.set_checkbox_selector);
            currentbuttonView.setFocusable(true);
            currentbuttonView.setClickable(true);
          }
          buttonView.setChecked(true);
          currentbuttonView=buttonView;
          currentbuttonView.setBackgroundResource(R.drawable.set_select_h_1);
          if(buttonView==setting_cb1){
            currentCheckedContent=getString(R.string.setting_jiazhangye_content1);
            // parentId is saved with the age text, on confirm.
            currentParentId=ConstantUtil.PARENT_ID_0_1;
            setting_iv1.setImageResource(R.drawable.boy_0_1_h);
          }else if(buttonView==setting_cb2){
            currentCheckedContent=getString(R.string.setting_jiazhangye_content2);
            currentParentId=ConstantUtil.PARENT_ID_1_3;
            setting_iv2.setImageResource(R.drawable.boy_1_3_h);
          }else if(buttonView==setting_cb3){
            currentCheckedContent=getString(R.string.setting_jiazhangye_content3);
            currentParentId=ConstantUtil.PARENT_ID_3_6;
            setting_iv3.setImageResource(R.drawable.boy_3_6_h);
          }
          // Making the selected box unclickable stops a second click from unchecking it, so the
          // chosen box stays checked until another is picked.
          currentbuttonView.setClickable(false);
        } 
      }
    };


    setting_cb1 = (CheckBox) findViewById(R.id.setting_jiazhangye_cb1);
    setting_cb2 = (CheckBox) findViewById(R.id.setting_jiazhangye_cb2);
    setting_cb3 = (CheckBox) findViewById(R.id.setting_jiazhangye_cb3);
    
    setting_iv1 = (ImageView) findViewById(R.id.setting_jiazhangye_iv1);
    setting_iv2 = (ImageView) findViewById(R.id.setting_jiazhangye_iv2);
    setting_iv3 = (ImageView) findViewById(R.id.setting_jiazhangye_iv3);
    
    setting_btn_confirm = (Button) findViewById(R.id.setting_btn_confirm1);
    setting_cb1.setOnCheckedChangeListener(checkedListener);
    setting_cb2.setOnCheckedChangeListener(checkedListener);
    setting_cb3.setOnCheckedChangeListener(checkedListener);
    setting_cb1.setOnFocusChangeListener(focusChangeListener);
    setting_cb2.setOnFocusChangeListener(focusChangeListener);
    setting_cb3.setOnFocusChangeListener(focusChangeListener);
    // Links each box to its image and each image to its index; focusChangeListener reads both
    // tags.
    setting_cb1.setTag(setting_iv1);
    setting_cb2.setTag(setting_iv2);
    setting_cb3.setTag(setting_iv3);
    setting_iv1.setTag(1);
    setting_iv2.setTag(2);
    setting_iv3.setTag(3);
    setting_btn_confirm.setOnClickListener(this);
    setting_version = (TextView) findViewById(R.id.setting_tv_version);
    GlobalMethod.setTextBold((TextView) findViewById(R.id.setting_jiazhangye_title));
    GlobalMethod.setTextBold(setting_btn_confirm);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.setting_btn_confirm1:
        confirmBtn();
        break;
      default:
        break;
    }
  }

  private void confirmBtn() {
    // A changed choice saves parentId and the age text, then calls GlobalMethod.closeAllActivies;
    // an unchanged choice just finishes this screen.
    if(!currentCheckedContent.equals(oldCheckedContent)){
      GlobalMethod.savePreference(this, "parentId", currentParentId);
      GlobalMethod.savePreference(this, ConstantUtil.PREFERENCE_KEY_AGE, currentCheckedContent);
      GlobalMethod.closeAllActivies();
    }else{
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "onDestroy...");
    GlobalMethod.getActivities().remove(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // When no age is stored yet, Back first confirms the current selection, so the preselected
        // first box is saved unless the user changed it; super.onKeyDown then handles Back as
        // usual.
        if (TextUtils.isEmpty(oldCheckedContent)) {
          setting_btn_confirm.performClick();
        }
        break;
      default:
        break;
    }
    return super.onKeyDown(keyCode, event);
  }
}
