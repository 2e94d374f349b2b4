/*
 * Reuses one screen to edit a single profile or form field, chosen by the editType extra. onCreate
 * runs initView, bindView and fillData in order: initView reads editType and the cached login
 * master, and fillData hides every editor, then shows and prefills the one the type needs. The
 * withdraw and door-address types write the text into public static fields of WithdrawActivity or
 * MasterOrderDetailActivity and close, and a tap in the bank list does the same with the bank
 * name. The profile types go through doSendInfo, which posts to a per-field endpoint and, on
 * success, updates and saves the cached master; sex is sent as soon as a row is tapped.
 */
package com.welleno.zhaixiu.master.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.custom.CustomLinearlayout;
import com.welleno.custom.CustomRelativelayout;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.adapter.BankTypeAdapter;
import com.welleno.zhaixiu.master.adapter.ChooseCityAdapter;
import com.welleno.zhaixiu.master.adapter.ChooseSexAdapter;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;
import com.welleno.zhaixiu.master.pojo.Sex;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑个人资料
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    private CustomRelativelayout singleLine;
    private CustomLinearlayout manyLines;
    /**
     * eidtContent is the multi-line editor and editContentSingle the single-line one. fillData
     * picks which is visible, and doSendInfo reads both, using the one that matches editType.
     */
    private EditText eidtContent,editContentSingle;
    private ImageView deleteinput,deletecontent;
    private TextView saveInfo,action_bar_text;
    /**
     * Which editor is shown and what Save does depend on editType from the intent:
     * 1 name, 2 sex, 3 age, 4 address, 5 strength, 6 service, 7 description, 8–12 withdraw fields,
     * 13 door address. 15 only appears in doSendInfo. 0 is the default when the extra is missing,
     * and in that case no editor is shown.
     */
    private int editType;
    /**
     * Cached login user. It supplies the prefilled values and the token fields sent with every
     * request, and it is changed and saved only after the server reports success.
     */
    private Master loginMaster;
    private ListView chooselv;
    private List<Sex> listsex;
    private ChooseSexAdapter chooseSexAdapter;
    private ChooseCityAdapter chooseCityAdapter;
    /**
     * Key of the tapped sex row (0 or 1, from setSex), set just before doSendInfo sends it.
     */
    private int updSex;
    private String jiguanStr;
    private MyYQProgressDialog mYQdialog;
    /**
     * Bank names for type 9. It is built only in setBank, and the list click reads it only when
     * editType is 9.
     */
    private List<String> listbanktype;
    private BankTypeAdapter bankTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        initView();
        bindView();
        fillData();
    }

    private void initView() {
        // Read before any view setup because fillData, the list click and Save all branch on it.
        editType = getIntent().getIntExtra("editType", 0);
        chooselv = (ListView) findViewById(R.id.chooselv);
        singleLine = (CustomRelativelayout) findViewById(R.id.singleLine);
        manyLines = (CustomLinearlayout) findViewById(R.id.manyLines);
        action_bar_text = (TextView) findViewById(R.id.action_bar_text);
        saveInfo = (TextView) findViewById(R.id.saveInfo);
        eidtContent = (EditText) findViewById(R.id.eidtContent);
        editContentSingle = (EditText) findViewById(R.id.editContentSingle);
        deleteinput = (ImageView) findViewById(R.id.deleteinput);
        deletecontent = (ImageView) findViewById(R.id.deletecontent);
        loginMaster = MyApp.getInstance().readLoginUser();
    }

    private void bindView() {
        saveInfo.setOnClickListener(this);
        deleteinput.setOnClickListener(this);
        deletecontent.setOnClickListener(this);
        chooselv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // Type 2 has no Save button, since fillData leaves it hidden. A tap therefore both
              // moves the highlight and sends the new key at once.
              if(editType == 2){
                  chooseSexAdapter.setSeclection(position);
                  chooseSexAdapter.notifyDataSetChanged();
                  updSex = listsex.get(position).getKey();
                  doSendInfo();
              }else if(editType==9){
                  // Type 9 stays local: the chosen name goes into WithdrawActivity.bankStr and the
                  // screen closes with no server call.
                  bankTypeAdapter.setSeclection(listbanktype.get(position));
                  bankTypeAdapter.notifyDataSetChanged();
                  WithdrawActivity.bankStr = listbanktype.get(position);
                  finish();
              }
            }
        });
    }

    /**
     * Builds the two sex choices and highlights the row whose key equals the master's current sex;
     * if the stored value is neither 0 nor 1, the loop ends without setting a selection.
     */
    private void setSex() {
        listsex = new ArrayList<Sex>();
        listsex.add(new Sex(0, "男"));
        listsex.add(new Sex(1, "女"));
        chooseSexAdapter = new ChooseSexAdapter(this, listsex);

        for (int i = 0; i < listsex.size(); i++) {
            if (listsex.get(i).getKey() == loginMaster.getSex()) {
                chooseSexAdapter.setSeclection(i);
                break;
            }
        }
        chooselv.setAdapter(chooseSexAdapter);
        chooseSexAdapter.notifyDataSetChanged();
    }
    /**
     * Fills the list with five fixed bank names. The preselection is passed by name, taken from
     * the bankName extra in fillData.
     */
    private void setBank(String bankName){
        listbanktype = new ArrayList<String>();
        listbanktype.add("交通银行");
        listbanktype.add("中国银行");
        listbanktype.add("中国建设银行");
        listbanktype.add("中国工商银行");
        listbanktype.add("中国农业银行");
        bankTypeAdapter = new BankTypeAdapter(this,listbanktype);
        bankTypeAdapter.setSeclection(bankName);
        chooselv.setAdapter(bankTypeAdapter);
        bankTypeAdapter.notifyDataSetChanged();
    }

    private void fillData() {
        // All four are hidden first so each case shows only its own editor. With editType 0 or any
        // value not listed, no editor and no Save button are shown.
        singleLine.setVisibility(View.GONE);
        manyLines.setVisibility(View.GONE);
        saveInfo.setVisibility(View.GONE);
        chooselv.setVisibility(View.GONE);
        switch (editType) {
            case 1:
                action_bar_text.setText("编辑称谓");
                singleLine.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                editContentSingle.setText(loginMaster.getName());
                break;
            case 2:
                action_bar_text.setText("选择性别");
                chooselv.setVisibility(View.VISIBLE);
                setSex();
                break;
            case 3:
                action_bar_text.setText("选择年龄");
                singleLine.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                // Number-only input for age. The int is prefilled as text with +"", sent as text,
                // and parsed back to an int only in the success handler.
                editContentSingle.setInputType(InputType.TYPE_CLASS_NUMBER);
                editContentSingle.setText(loginMaster.getAge()+"");
                break;
            case 4:
                action_bar_text.setText("编辑地址");
                manyLines.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                eidtContent.setText(loginMaster.getAddress());
                break;
            case 5:
                action_bar_text.setText("擅长");
                manyLines.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                eidtContent.setText(loginMaster.getStrength());
                break;
            case 6:
                action_bar_text.setText("服务范围");
                manyLines.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                eidtContent.setText(loginMaster.getService());
                break;
            case 7:
                action_bar_text.setText("编辑介绍");
                manyLines.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                eidtContent.setText(loginMaster.getDescription());
                break;
            case 8:
                action_bar_text.setText("提现金额");
                singleLine.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                editContentSingle.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Types 8 to 12 prefill from WithdrawActivity's static fields instead of the
                // master, and on Save they write back to those fields.
                editContentSingle.setText(WithdrawActivity.moneyStr);
                break;
            case 9:
                action_bar_text.setText("选择银行");
                chooselv.setVisibility(View.VISIBLE);
                String bankName = getIntent().getStringExtra("bankName");
                setBank(bankName);
                break;
            case 10:
                action_bar_text.setText("银行户名");
                singleLine.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                editContentSingle.setText(WithdrawActivity.nameStr);
                break;
            case 11:
                action_bar_text.setText("银行账号");
                singleLine.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                editContentSingle.setInputType(InputType.TYPE_CLASS_NUMBER);
                editContentSingle.setText(WithdrawActivity.accountStr);
                break;
            case 12:
                action_bar_text.setText("开户行");
                manyLines.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                eidtContent.setText(WithdrawActivity.openBankStr);
                break;
            case 13:
                action_bar_text.setText("上门地址");
                manyLines.setVisibility(View.VISIBLE);
                saveInfo.setVisibility(View.VISIBLE);
                // Type 13 round-trips MasterOrderDetailActivity.updoortxt the same way.
                eidtContent.setText(MasterOrderDetailActivity.updoortxt);
                break;
        }
    }

    /**
     * Sends the edited field to the server and, only on success, copies the new value into the
     * cached login master and saves it. Types 8–13 and anything else fall through with url left
     * as "".
     */
    private void doSendInfo() {
        // Both editors are read whatever the type. They are kept as finals so the success callback
        // stores exactly the text that was sent, even if the field changes while the request runs.
        final String singleContent = editContentSingle.getText() + "";
        final String multiline = eidtContent.getText() + "";
        RequestParams params = new RequestParams();
        // Each request carries the token pair and the master id alongside the field being changed.
        params.put("tokenId", loginMaster.getTokenId());
        params.put("token", loginMaster.getToken());
        params.put("id", loginMaster.getId());
        String url = "";
        switch (editType) {
            case 1:
                url = Constants.ServerURL.editName;
                params.put("name", singleContent);
                break;
            case 2:
                url = Constants.ServerURL.editSex;
                // Sex is sent as its numeric key from the list, not as its label.
                params.put("sex", updSex);
                break;
            case 3:
                url = Constants.ServerURL.editAge;
                params.put("age", singleContent);
                break;
            case 4:
                // Only the address text is edited here; the place name and coordinates stay.
                url = Constants.ServerURL.editAddress;
                params.put("address", multiline);
                params.put("title", loginMaster.getTitle());
                params.put("lat", loginMaster.getLat());
                params.put("lng", loginMaster.getLng());
                break;
            case 5:
                url = Constants.ServerURL.editStrength;
                params.put("strength", multiline);
                break;
            case 6:
                url = Constants.ServerURL.editService;
                params.put("service", multiline);
                break;
            case 7:
                url = Constants.ServerURL.editDescription;
                params.put("description", multiline);
                break;
            case 15:
                url = Constants.ServerURL.editJiguan;
                params.put("jiguan", jiguanStr);
                break;
        }
        // The dialog shown here is dismissed in the success callback and in both failure
        // callbacks.
        mYQdialog = MyYQProgressDialog.createDialog(this);
        mYQdialog.show();
        ManGoHttpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                mYQdialog.dismiss();
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                // The server's success flag decides the outcome. On false, its info text is shown
                // and the screen stays open with the cached master unchanged, so the user can try
                // again.
                if (! result.getBoolean("success")) {
                    Toast.makeText(EditInfoActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // Mirrors the request switch, writing the same captured value into the
                    // matching master field.
                    switch (editType) {
                        case 1:
                            loginMaster.setName(singleContent);
                            break;
                        case 2:
                            loginMaster.setSex(updSex);
                            break;
                        case 3:
                            // The age field accepts only digits; an empty one the server accepted is
                            // stored as 0.
                            loginMaster.setAge(singleContent.isEmpty() ? 0 : Integer.parseInt(singleContent));
                            break;
                        case 4:
                            loginMaster.setAddress(multiline);
                            break;
                        case 5:
                            loginMaster.setStrength(multiline);
                            break;
                        case 6:
                            loginMaster.setService(multiline);
                            break;
                        case 7:
                            loginMaster.setDescription(multiline);
                            break;
                        case 15:
                            loginMaster.setJiguan(jiguanStr);
                            break;
                    }
                    // Saves the updated master and closes the screen; this runs only after a
                    // reported success.
                    MyApp.getInstance().saveUserInfo(loginMaster);
                    finish();
                }
            }

            // On a network or HTTP failure the toast is the only effect: the screen stays open and
            // nothing is saved. The JSON-body overload below does the same.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mYQdialog.dismiss();
                Toast.makeText(EditInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mYQdialog.dismiss();
                Toast.makeText(EditInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Save for types 8 and 10 to 13 stays on the device: the text is written into the
            // other screen's static field and this screen closes without a request. Every other
            // type with a visible Save button (1 and 3 to 7) goes through doSendInfo.
            case R.id.saveInfo:
                if(editType==13){
                    MasterOrderDetailActivity.updoortxt = eidtContent.getText()+"";
                    finish();
                }else if(editType ==8){
                    WithdrawActivity.moneyStr = editContentSingle.getText()+"";
                    finish();
                }else if(editType ==10){
                    WithdrawActivity.nameStr = editContentSingle.getText()+"";
                    finish();
                }else if(editType ==11){
                    WithdrawActivity.accountStr = editContentSingle.getText()+"";
                    finish();
                }else if(editType ==12){
                    WithdrawActivity.openBankStr = eidtContent.getText()+"";
                    finish();
                }else{
                    doSendInfo();
                }
                break;
            case R.id.deleteinput:
                // The clear icons only empty their own editor; nothing is sent or saved until Save
                // is pressed.
                editContentSingle.setText("");
                break;
            case R.id.deletecontent:
                eidtContent.setText("");
                break;
            default:
                break;
        }
    }
}
