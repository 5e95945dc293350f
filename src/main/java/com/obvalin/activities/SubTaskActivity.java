/*
 * Shows one table-type custom field of a task as a list of rows, lets the user edit its cells,
 * checks required columns and stores the result. The task and field come from the launch extras or
 * saved state. getSubTasks parses them into a TableData whose rows are bound to SubTaskAdapter.
 * Edit unlocks every cell. Save (sendData) commits pending cell values, writes the whole table
 * back into the field's fleet_data, then either hands the field back to the caller or persists it
 * through Realm or the server. The event field tracks that save and blocks leaving while it is in
 * flight, and onActivityResult writes a picked address into a row's location cell.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.obvalin.R;
import com.obvalin.adapter.SubTaskAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldTableValue;
import com.obvalin.model.Task;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.TableData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View id of the back container, used both as an onClick case label and, through the same id,
     * to find llBack in init.
     */
    private final int iBack = R.id.layout_settings_ringtone;
    /** iCancel: cancel button to cancel the modifications in edit mode*/
    private static final int iCancel = R.id.listMode;
    /** iEdit: edit button is used to edit check list values*/
    private static final int iEdit = R.id.llBottomButtonsDelivery;
    /** iSave: save button is used to save the modified values*/
    private static final int iSave = R.id.llKeyValueD;
    /**
     * The table field on screen; sendData overwrites its fleet_data and performBackAction returns
     * it to the caller.
     */
    private CustomField customField;
    /**
     * Task owning the field; it supplies the edit permission check and the job id, and it is the
     * object written to Realm after its field list is patched.
     */
    private Task currentTask;
    /**
     * Root layout that anchors every snackbar and carries the background colour chosen in
     * setAdapter.
     */
    private RelativeLayout rlParent;
    /** llBack: this is parent linear layout for back button*/
    private LinearLayout llBack;
    /** llSave: this is parent linear layout for save button*/
    private LinearLayout llSave;
    /** llEdit: this is parent linear layout for edit button*/
    private LinearLayout llEdit;
    /** llCancel: this is parent linear layout for cancel button*/
    private LinearLayout llCancel;
    private RecyclerView rvCheckList;
    private SubTaskAdapter subTaskAdapter;
    /**
     * Parsed table: body is a list of rows, each a list of Body cells, and head holds column
     * definitions indexed by cell position within a row.
     */
    private TableData subTasks;
    /**
     * Read from the launcher; when true, Save returns the field as the result instead of
     * persisting it here.
     */
    private boolean isEditTask;
    /** imgNoData: if there is no data then image is shown*/
    private ImageView imgNoData;
    /**
     * Null until the first save, UPDATING while a save runs, SUCCESSFUL once it has finished or
     * fallen back to local storage.
     */
    private Constants.ActionEvent event;
    private final String TAG = SubTaskActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init looks up its views.
        setContentView(R.layout.activity_check_list);
        init(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                performBackAction();
                break;
            case iCancel:
                toggleEditMode(false);
                // Cancel drops the pending edits, so a later Save does not commit them.
                for (List<Body> body : subTasks.getBody()) {
                    for (Body bodyItem : body) {
                        bodyItem.setUpdatedValue(null);
                    }
                }
                // Outside edit-task mode Cancel also locks every cell again, and toggleView
                // refreshes the adapter itself; in edit-task mode the cells keep their editable
                // flags and only the list is redrawn so the discarded values disappear.
                if(!isEditTask) {
                    toggleView(false);
                } else if (subTaskAdapter != null) {
                    subTaskAdapter.notifyDataSetChanged();
                }
                break;
            // Edit swaps the button row to Save/Cancel and unlocks every cell.
            case iEdit:
                getAppManager().logFirebaseEvent("custom_field_table_edit");
                toggleEditMode(true);
                toggleView(true);
                break;
            case iSave:
                sendData();
                break;
        }
    }

    private void init(Bundle savedInstanceState) {
        Log.e(TAG, "init");
        // Saved state wins over the launch extras; onSaveInstanceState stores the task, the field
        // and is_edit_task.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // These keys match the ones written in onSaveInstanceState, so a recreated activity
        // restores the same task, field and mode.
        customField = bundle.getParcelable(CustomField.class.getName());
        currentTask = bundle.getParcelable(Task.class.getName());
        isEditTask = bundle.getBoolean("is_edit_task");
        rlParent = findViewById(R.id.rlCar);
        TextView tvTitle = findViewById(R.id.tvPickUpAddressPickAndDel);
        llBack = findViewById(R.id.layout_settings_ringtone);
        llCancel = findViewById(R.id.listMode);
        llEdit = findViewById(R.id.llBottomButtonsDelivery);
        // Edit shows only when the task allows editing this field and app_side equals 3;
        // setAdapter can hide it again if the table cannot be parsed.
        llEdit.setVisibility(currentTask.isEditable(customField, isEditTask) && customField.getApp_side() == 3 ? View.VISIBLE : View.GONE);
        llSave = findViewById(R.id.llKeyValueD);
        rvCheckList = findViewById(R.id.rlRingtone);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        imgNoData = findViewById(R.id.imageSystem);
        // setAdapter runs after every view lookup because it uses rlParent, rvCheckList, imgNoData
        // and llEdit.
        setAdapter();
        tvTitle.setText(customField.getLabelName(this));
        // Cancel and Save receive listeners here even while hidden; toggleEditMode controls when
        // they can be tapped.
        Utils.setOnClickListener(this, llBack, llEdit, llSave, llCancel);
    }


    public void performBackAction() {
        getAppManager().logFirebaseEvent("custom_field_table_back");
        // Leaving is refused with a snackbar while the adapter's getStatus() is true or a save is
        // still UPDATING.
        if ((subTaskAdapter != null && subTaskAdapter.getStatus()) || event == Constants.ActionEvent.UPDATING) {
            Utils.snackBar(this, getString(R.string.pick), rlParent, 2);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CustomField.class.getName(), customField);
        Log.e(TAG, "CustomField Sent: " + customField.toString());
        intent.putExtras(bundle);
        // The field goes back with RESULT_OK even when nothing changed, so the caller always
        // receives its current state.
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }


    @Override
    public void onBackPressed() {
        // System back follows the same guarded path as the on-screen back button.
        performBackAction();
    }


    private void setAdapter() {
        try {
            // A parse error, or a null table from Gson on null JSON, lands in the catch and shows
            // a snackbar. In that case subTasks is left unusable and Edit is hidden.
            subTasks = getSubTasks();
            // An empty row list shows the placeholder image instead of the list.
            if (subTasks.getBody().size() > 0) {
                rlParent.setBackgroundResource(R.color.material_blue_grey_900);
                subTaskAdapter = new SubTaskAdapter(this, subTasks.getBody(), subTasks.getHead(), isEditTask);
                rvCheckList.setAdapter(subTaskAdapter);
                rvCheckList.setVisibility(View.VISIBLE);
                imgNoData.setVisibility(View.GONE);
            } else {
                rlParent.setBackgroundResource(R.color.vw_ShadowItem);
                rvCheckList.setVisibility(View.GONE);
                imgNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, getString(R.string.next_goal), rlParent, 0);
            // Without a readable table there is nothing to edit.
            llEdit.setVisibility(View.GONE);
        }
    }

    /** getSubTasks : it is used to get sub tasks*/
    public TableData getSubTasks() throws Exception {
        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());
        // Non-empty fleet_data wins over data; for example, fleet_data null or "" parses data,
        // while any other fleet_data is parsed instead. Save writes fleet_data, so later opens
        // read the edited copy.
        if (customField.getFleet_data() == null) {
            return new Gson().fromJson(customField.getData(), TableData.class);
        }
        if (customField.getFleet_data().equalsIgnoreCase("")) {
            return new Gson().fromJson(customField.getData(), TableData.class);
        }
        Log.e(TAG, "CustomField fleet Data: " + customField.getFleet_data());
        return new Gson().fromJson(customField.getFleet_data(), TableData.class);
    }

    /** getCurrentTaskCustomField: returns task custom field*/
    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    /** getCurrentTask: returns current task*/
    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        // Stores the three values init reads back.
        outState.putBoolean("is_edit_task", isEditTask);
        super.onSaveInstanceState(outState);
    }


    /**
     * Save and Cancel are visible only while editing, and Edit and Back only outside it; the soft
     * keyboard is closed first so it does not cover the swapped buttons.
     */
    private void toggleEditMode(boolean isEdit) {
        Utils.hideSoftKeyboard(this);
        llSave.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        llCancel.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        llEdit.setVisibility(!isEdit ? View.VISIBLE : View.GONE);
        llBack.setVisibility(!isEdit ? View.VISIBLE : View.GONE);
    }
    /** sendData: fetches data from sub tasks and checks whether it is mandatory or not*/
    private void sendData() {
        Utils.hideSoftKeyboard(this);
        for (List<Body> body : subTasks.getBody()) {
            // headPos restarts for each row, so a row's cell at index i is validated against head
            // column i; in a three-cell row, head entries 0, 1 and 2 are consulted.
            int headPos = 0;
            for (Body bodyItem : body) {
                // Cells are locked and committed as the loop goes, so a required-field failure
                // returns with earlier cells already changed; it unlocks every cell again, so the
                // empty one can still be filled.
                bodyItem.setEditable(false);
                String data = Utils.assign(bodyItem.getUpdatedValue());
                // A column counts as required only if it is both mandatory and editable.
                final boolean isRequired = subTasks.getHead().get(headPos).isMandatory() && subTasks.getHead().get(headPos).isEditable();
                // A pending edit is checked if present, otherwise the stored value; for example,
                // updatedValue null with an empty val fails, and updatedValue "" fails even when
                // val holds text, because the edit cleared it.
                if (isRequired && (bodyItem.getUpdatedValue() == null ? bodyItem.getVal("").isEmpty() : bodyItem.getUpdatedValue().isEmpty())) {
                    Utils.snackBar(this, getString(R.string.password_not_match), rlParent, 0);
                    toggleView(true);
                    return;
                }
                // Only cells with a pending edit are committed: data is copied into val and the
                // pending value is cleared so a later Cancel cannot undo it.
                if (bodyItem.getUpdatedValue() != null) {
                    bodyItem.setVal(data);
                    bodyItem.setUpdatedValue(null);
                }
                headPos++;
            }
        }
        // Head and body are serialized together into fleet_data, the same shape getSubTasks
        // parses.
        getCurrentTaskCustomField().setFleet_data(new Gson().toJson(subTasks));
        Log.i("body","=="+new Gson().toJson(subTasks.getBody()));
        toggleEditMode(false);
        // In edit-task mode the updated field goes straight back to the caller and nothing is
        // stored here.
        if (isEditTask) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), getCurrentTaskCustomField());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Transition.exit(this);
        } else {
            // Only the body rows are sent as the data payload, not the column heads.
            performSaveAction(new Gson().toJson(subTasks.getBody()));
            if (subTaskAdapter != null)
                subTaskAdapter.notifyDataSetChanged();
        }
    }

    private void toggleView(boolean flag) {
        // Sets the same editable flag on every cell of every row, then redraws the list once.
        for (List<Body> body : subTasks.getBody()) {
            for (Body bodyItem : body) {
                bodyItem.setEditable(flag);
            }
        }
        if (subTaskAdapter != null) {
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    private void performSaveAction(final String data) {
        // UPDATING is set before any work, so back navigation is blocked until a branch below
        // marks the save SUCCESSFUL.
        event = Constants.ActionEvent.UPDATING;
        // When caching is required the table goes to Realm and no request is sent.
        if (getAppManager().isCachingRequiredForTask(this)) {
            updateDatabase();
            RealmOperations.updateSubTask(this, getCurrentTaskCustomField().getLabel(), getCurrentTask().getJob_id(), data,"","");
        } else {
            // The request carries the field label, the serialized rows, the job id, flag 1 and the
            // current coordinates.
            CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("custom_field_label", getCurrentTaskCustomField().getLabel())
                .add("data", data)
                .add("job_id", getCurrentTask().getJob_id())
                .add("flag", 1)
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();
            RestClient.getApiInterface(this).updateTableFields(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                }

                @Override
                public void failure(APIError error) {
                    // A failure whose status code needs caching is saved locally instead; any
                    // other failure also ends as SUCCESSFUL, which unblocks back navigation.
                    if (SubTaskActivity.this.getAppManager().isCachingRequiredForTask(SubTaskActivity.this, error.getStatusCode())) {
                        updateDatabase();
                        RealmOperations.updateSubTask(SubTaskActivity.this, getCurrentTaskCustomField().getLabel(), getCurrentTask().getJob_id(), data,"","");
                    } else {
                        event = Constants.ActionEvent.SUCCESSFUL;
                    }
                }
            });
        }
    }

    private void updateDatabase() {
        // Marked SUCCESSFUL before writing, so back is unblocked as soon as this runs.
        event = Constants.ActionEvent.SUCCESSFUL;
        // This local refers to the same object as the field, so fleet_data is updated on the shown
        // field as well.
        CustomField customField = getCurrentTaskCustomField();
        try {
            customField.setFleet_data(new Gson().toJson(subTasks));
            Log.e(TAG, "performSaveAction: " + subTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<CustomField> temp = getCurrentTask().getFields().getCustom_field();
        // The first custom field with the same label is replaced; if none matches, the list stays
        // as it is but the task is still written to Realm.
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getLabel().equals(customField.getLabel())) {
                temp.set(i, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(this, getCurrentTask());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result 520 carries a row index (position), selected_address and selected_latlng.
                case 520:
                    int location_tab = 0;
                    LinkedTreeMap<String, String> map = new LinkedTreeMap<String, String>();
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        int pos = bundle.getInt("position");
                        String address = bundle.getString("selected_address");
                        String lat = "", lng = "";
                        // Coordinates stay "" when no LatLng came back.
                        LatLng ll = bundle.getParcelable("selected_latlng");

                        if (ll != null) {
                            lat = String.valueOf(ll.latitude);
                            lng = String.valueOf(ll.longitude);
                        }
                        if (bundle != null) {
                            // Scans the chosen row for the first cell whose head is "location"
                            // ignoring case; it stores the address and coordinates as
                            // CustomFieldTableValue JSON in val and the bare address in loc. For
                            // example, a null address with no LatLng yields add, lat and lng all
                            // "".
                            for (int x = 0; x < subTasks.getBody().get(pos).size(); x++) {
                                if (subTasks.getBody().get(pos).get(x).getHead().equalsIgnoreCase("location")) {
                                    try {
                                        if (address != null)
                                            map.put("add", address);
                                        else
                                            map.put("add", "");
                                        map.put("lat", lat);
                                        map.put("lng", lng);
                                        String addressTemp = map.get("add");
                                        String latTemp = map.get("lat");
                                        String lngTemp = map.get("lng");
                                        CustomFieldTableValue cfObject = new CustomFieldTableValue(addressTemp, latTemp, lngTemp);
                                        String json = new Gson().toJson(cfObject, CustomFieldTableValue.class);
                                        subTasks.getBody().get(pos).get(x).setVal(json);
                                        subTasks.getBody().get(pos).get(x).setLoc(addressTemp);
                                        break;
                                    } catch (Exception e) {
                                        subTasks.getBody().get(pos).get(x).getVal().toString();
                                    }
                                }
                            }
                        }
                        // The row index for the adapter; it stays 0 when no data came back.
                        location_tab = pos;
                    }
                    // The adapter receives the rows, the address map and the affected row index.
                    subTaskAdapter.upDateAdapter(this, subTasks.getBody(), map, location_tab);
                    break;
                case 527:
                    // Overlay permission can only be queried on Android M and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Settings.canDrawOverlays(this);
                    }
                    break;
            }
        }
    }
}
