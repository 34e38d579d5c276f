/*
 * Shows one information item in a SquareDetailFragment placed in the content frame. If the intent
 * carries a serialized InformationVo, it is used directly. Otherwise the item is fetched by its id
 * extra through OkHttpExecutor, with this activity as the callback, and the JSON reply is parsed
 * into an InformationVo before the fragment is added. The progress dialog opened before the
 * request is closed in both the success and the error callback.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.widget.util.DialogUtil;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareDetailActivity extends UmBaseFragmentActivity implements HttpExecutor.Callback {
    /**
     * Long intent extra holding the item id; a missing value is reported as a deleted item.
     */
    public static final String KEY_INFO_ID = "information_id";
    public static final String KEY_INTENT_INFORMATIONVO = "intent_informationVo";
    private InformationVo informationVo;

    private SquareDetailFragment squareDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_empty);
        setTitle("信息详情");
        onBack();
        // A serialized item in the intent takes priority, and no request is made in that case.
        if (getIntent().hasExtra(KEY_INTENT_INFORMATIONVO)) {
            informationVo = (InformationVo)getIntent().getSerializableExtra(KEY_INTENT_INFORMATIONVO);
            squareDetailFragment = new SquareDetailFragment(informationVo);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, squareDetailFragment).commit();
        } else {
            getInfo();
        }
        serviceFragment = new ServiceFragment();
    }

    private ServiceFragment serviceFragment;

    private void getInfo() {
        // -1 is the default for a missing extra; the user sees a tip and the activity finishes
        // without a request.
        Long id = getIntent().getLongExtra(KEY_INFO_ID, -1l);
        if (id == -1) {
            ActivityUtils.showTip("该信息已被删除！", false);
            finish();
        } else {
            // Builds the request as the resolved action path plus the id and tqmobile=true query
            // parameters.
            String action = URLManager.getAction(R.string.action_get_infomation) + "?id=" + id
                    + "&tqmobile=true";
            DialogUtil.showProgressDialog(this, true);
            // Passing this activity as the callback routes the reply to onResultAccept or
            // onErrorResponseAccept.
            OkHttpExecutor.getInstance().execRequest(action, null, Utils.getString(R.string.waiting),
                    this, true, this, new int[] {
                        4
                    });
        }
    }

    private View.OnClickListener headerViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.square_service_toolbar_item_square:
                    findViewById(R.id.square_service_toolbar_item_square).setSelected(true);
                    findViewById(R.id.square_service_toolbar_item_service).setSelected(false);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.square_service_content, squareDetailFragment).commit();
                    break;
                case R.id.square_service_toolbar_item_service:
                    findViewById(R.id.square_service_toolbar_item_service).setSelected(true);
                    findViewById(R.id.square_service_toolbar_item_square).setSelected(false);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.square_service_content, serviceFragment).commit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Expects a JSON object with a boolean "success"; when it is true, "module" holds the item,
     * and otherwise "errDesc" is shown in a tip.
     */
    @Override
    public void onResultAccept(String response, int... tags) {
        DialogUtil.showProgressDialog(this, false);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                // The Gson instance reads dates in the reply with the pattern yyyy_MM_dd HH:mm:ss.
                Gson gson = new GsonBuilder().setDateFormat("yyyy_MM_dd HH:mm:ss").create();
                informationVo = gson.fromJson(json.getString("module"), InformationVo.class);
                squareDetailFragment = new SquareDetailFragment(informationVo);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, squareDetailFragment).commit();
            } else {
                ActivityUtils.showTip("获取信息失败：" + json.get("errDesc"), false);
            }
        } catch (JSONException e) {
            // A malformed reply is only printed; no fragment is added, so the screen stays empty.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponseAccept(String response, int... tags) {
        // On a failed request the progress dialog is closed, and nothing else is shown.
        DialogUtil.showProgressDialog(this, false);
    }
}
