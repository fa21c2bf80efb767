/*
 * Builds a data-entry screen at run time from a JSON form schema and writes each input straight
 * into a SiteMonitoringReport. onCreate restores the report, the JSON array of form IDs and the
 * current index, then setupForm loads the schema for the entry at currentIndex and adds a label
 * plus a widget for each field, each tagged with its field name. Widgets write through setValue
 * and read back through getValue, which match field names against the report's properties ignoring
 * case. onSave validates required fields, persists the report and, for a new report with forms
 * left, starts another instance for the next index. Lifecycle callbacks are forwarded to the
 * images module when one was built.
 */
package com.pelvotix.eddmapspro.oneform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.FormSchema;
import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;
import com.pelvotix.eddmapspro.event.QueueObservable;
import com.pelvotix.eddmapspro.oneform.model.Option;
import com.pelvotix.eddmapspro.oneform.model.SpinnerAdapter;
import com.pelvotix.eddmapspro.upload.UploadService;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.FormUtils;
import com.pelvotix.eddmapspro.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yahoo.squidb.sql.Property;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SiteMonitoringActivity extends BaseActivity {

    /**
     * Maps a controlling field name to a JSON array of display rules; each rule names a target
     * field, an action and the value that triggers it. Read by moduleVisibilityOnEvent and
     * moduleVisibilityForSaved.
     */
    private static final HashMap<String, String> displayConditionList = new HashMap<>();
    private static final String TAG = "Oneform";
    private static final String EXTRA_REPORT = "report";
    private static final String EXTRA_FORM = "form";
    private static final String EXTRA_INDEX = "index";

    static {
        // When EradicationStatus is set to the option id 4, the Quantity label and widget are
        // hidden; any other id shows them.
        String conditionList = "[{ \"field\": \"Quantity\", \"action\": \"hide\", \"value\": 4 }]";
        displayConditionList.put("EradicationStatus", conditionList);
    }

    /**
     * Container every generated label and widget is appended to; lookups by tag search it.
     */
    LinearLayout mainLayout;
    TextView title;
    private Data data;
    private SiteMonitoringReport mReport;
    /**
     * Field names marked required in the schema, checked by onSave; like moduleList, appended to
     * by setupForm and never cleared.
     */
    private final List<String> requiredModuleList = new ArrayList<>();
    /**
     * Every field name in the current form, used to check that a rule's target field or Quantity
     * exists before its views are touched.
     */
    private final List<String> moduleList = new ArrayList<>();
    /**
     * Ordered form IDs; each activity instance fills the one at currentIndex.
     */
    private JsonArray formIds;
    private int currentIndex = 0;
    private LayoutInflater mInflater;

    /**
     * Set only when the schema has an images field and null otherwise, so each lifecycle forward
     * checks it first.
     */
    private ImagesModule imagesModule;


    /**
     * Get new intent to start activity.
     */
    public static Intent newIntent(Context context, SiteMonitoringReport report, String formIds, int index) {
        // formIds must be the text of a JSON array; onCreate parses it back, and index selects the
        // entry to render.
        Intent intent = new Intent(context, SiteMonitoringActivity.class);
        intent.putExtra(EXTRA_REPORT, report);
        intent.putExtra(EXTRA_FORM, formIds);
        intent.putExtra(EXTRA_INDEX, index);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_monitoring);

        mainLayout = findViewById(R.id.oneform_view);
        title = findViewById(R.id.title);
        findViewById(R.id.save_button).setOnClickListener(this::onSave);
        mInflater = LayoutInflater.from(this);
        data = new Data(this);

        // A saved state takes precedence over the intent, so the report as edited so far, not the
        // one first passed in, is rebuilt after recreation.
        if (savedInstanceState == null) {
            currentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
            mReport = getIntent().getParcelableExtra(EXTRA_REPORT);
            formIds = JsonUtil.fromJson(getIntent().getStringExtra(EXTRA_FORM), JsonArray.class);
        } else {
            currentIndex = savedInstanceState.getInt(EXTRA_INDEX, 0);
            mReport = savedInstanceState.getParcelable(EXTRA_REPORT);
            formIds = JsonUtil.fromJson(savedInstanceState.getString(EXTRA_FORM), JsonArray.class);
        }

        // finish is called before returning, so no form is built for a missing report or an empty
        // form list.
        if (mReport == null) {
            finish();
            Toast.makeText(this, R.string.toast_unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (formIds == null || formIds.size() == 0) {
            finish();
            Toast.makeText(this, "Report schema is not defined", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("Oneform", formIds.toString());
        // Shows a 1-based position: index 1 of a three-entry array reads Report 2 of 3.
        title.setText(String.format(Locale.US, "Report %s of %s", currentIndex + 1, formIds.size()));
        setTitle(String.format(Locale.US, "#%s", mReport.getSiteId()));
        setupForm();
        // Must come after setupForm, which is where imagesModule is created.
        if (savedInstanceState != null && imagesModule != null) {
            imagesModule.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imagesModule != null) {
            imagesModule.onSaveInstanceState(outState);
        }
        // Mirrors the keys onCreate reads back; formIds is stored as JSON text and parsed again on
        // restore.
        outState.putInt(EXTRA_INDEX, currentIndex);
        outState.putParcelable(EXTRA_REPORT, mReport);
        outState.putString(EXTRA_FORM, formIds == null ? null : formIds.toString());
    }

    public void setupForm() {

        // A JSON null entry cannot be turned into a form ID, so the screen closes instead.
        if (formIds.get(currentIndex).isJsonNull()) {
            finish();
            Toast.makeText(this, "Form ID is null", Toast.LENGTH_SHORT).show();
            return;
        }

        String form_id = formIds.get(currentIndex).getAsString();

        // Looks up the stored schema whose FORM_ID equals this entry; a missing row or blank form
        // text closes the screen.
        FormSchema itemSchema = data.getDb().fetchByCriterion(FormSchema.class, FormSchema.FORM_ID.eq(form_id));

        if (itemSchema == null || TextUtils.isEmpty(itemSchema.getForm())) {
            finish();
            Toast.makeText(this, "Form schema not found", Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject mForm = JsonUtil.fromJson(itemSchema.getForm(), JsonObject.class);

        // set form info on reports that are not saved yet
        if (!mReport.isSaved()) {
            mReport.setFormIndex(currentIndex);
            mReport.setSubId(mForm.get("subjectid").getAsInt());
            mReport.setFormid(mForm.get("formid").getAsString());
        }

        // Each entry of the fields array needs fieldname, label, required, module and
        // moduleattributes, since all five are read without a presence check.
        JsonArray mFields = mForm.get("fields").getAsJsonArray();

        // setup form fields
        for (int i = 0; i < mFields.size(); i++) {

            JsonObject mField = mFields.get(i).getAsJsonObject();
            moduleList.add(mField.get("fieldname").getAsString());
            if (mField.get("required").getAsBoolean())
                requiredModuleList.add(mField.get("fieldname").getAsString());
            String tooltip = mField.has("tooltip") ? mField.get("tooltip").getAsString() : "";
            // The label view is tagged fieldname plus Label so display rules can find it; required
            // fields get a red asterisk through the HTML text.
            addLabelView(mField.get("fieldname").getAsString(),
                    mField.get("label").getAsString() + (mField.get("required").getAsBoolean() ? " <font color='red'>*</font>" : ""),
                    tooltip);

            JsonObject mModuleAttributes = mField.get("moduleattributes").getAsJsonObject();
            if (mModuleAttributes.has("unit") && !TextUtils.isEmpty(mModuleAttributes.get("unit").getAsString())) {
                // Stores the schema's unit in the report property named fieldname plus Unit, so
                // Quantity gives QuantityUnit; setValue does nothing if no such property exists.
                setValue(mField.get("fieldname").getAsString() + "Unit", mModuleAttributes.get("unit").getAsString());
            }

            // Each module keyword selects a widget builder; an unknown keyword leaves the field
            // with only its label.
            if ("segmentedgroup".equalsIgnoreCase(mField.get("module").getAsString())) {
                addSegmentedGroupModule(mField.get("fieldname").getAsString(), JsonUtil.fromJson(mModuleAttributes.get("options").getAsJsonArray().toString(), Option[].class));
            } else if ("images".equalsIgnoreCase(mField.get("module").getAsString())) {
                View view = mInflater.inflate(R.layout.oneform_images, mainLayout, false);
                view.setTag(mField.get("fieldname").getAsString());
                mainLayout.addView(view);
                // The activity holds one ImagesModule; if the schema lists images more than once,
                // the later field's module is the one kept.
                imagesModule = new ImagesModule();
                imagesModule.bind(this, view, mReport);
            } else if ("number".equalsIgnoreCase(mField.get("module").getAsString())) {
                // number and numberdecimal differ only in the decimal flag; longtext alone gets
                // multi-line input and a taller box.
                addEditText(mField.get("fieldname").getAsString(), mModuleAttributes.has("placeholder") ? mModuleAttributes.get("placeholder").getAsString() : "", InputType.TYPE_CLASS_NUMBER, 1);
            } else if ("numberdecimal".equalsIgnoreCase(mField.get("module").getAsString())) {
                addEditText(mField.get("fieldname").getAsString(), mModuleAttributes.has("placeholder") ? mModuleAttributes.get("placeholder").getAsString() : "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 1);
            } else if ("shorttext".equalsIgnoreCase(mField.get("module").getAsString())) {
                addEditText(mField.get("fieldname").getAsString(), mModuleAttributes.has("placeholder") ? mModuleAttributes.get("placeholder").getAsString() : "", InputType.TYPE_CLASS_TEXT, 1);
            } else if ("longtext".equalsIgnoreCase(mField.get("module").getAsString())) {
                addEditText(mField.get("fieldname").getAsString(), mModuleAttributes.has("placeholder") ? mModuleAttributes.get("placeholder").getAsString() : "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 4);
            } else if ("dropdown".equalsIgnoreCase(mField.get("module").getAsString())) {
                addDropDown(mField.get("fieldname").getAsString(), JsonUtil.fromJson(mModuleAttributes.get("options").getAsJsonArray().toString(), Option[].class));
            }
        }
        // Saved reports already have values, so the display rules are applied to them once all
        // views exist.
        if (mReport.isSaved()) moduleVisibilityForSaved();
    }

    public void onSave(View v) {

        List<String> msg = new ArrayList<>();

        // Images are counted on the report's image array. Every other required field is missing
        // when getValue returns null or an empty value.
        for (String moduleName : requiredModuleList) {
            // Only a required field named images, in any case, is checked by image count; any
            // other name goes through getValue.
            if (moduleName.equalsIgnoreCase("images")) {
                if (mReport.getImages().length == 0) {
                    msg.add("• " + moduleName + " is required field.");
                }
            } else {
                Object value = getValue(moduleName);
                if (value == null || TextUtils.isEmpty(String.valueOf(value)))
                    msg.add("• " + moduleName + " is required field.");
            }
        }

        // When serializeInt yields 1 for the eradication status and the form has a Quantity field,
        // a Quantity that is present but serializes to 0 is rejected; an empty Quantity is left to
        // the required check.
        if (UploadService.serializeInt(mReport.getEradicationStatus()) == 1 && moduleList.contains("Quantity")) {
            if (!TextUtils.isEmpty(mReport.getQuantity()) && UploadService.serializeInt(mReport.getQuantity()) == 0) {
                msg.add("• Quantity 0 is not valid if subject is present.");
            }
        }

        // All messages are shown together, one per line, and nothing is saved or started.
        if (msg.size() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(TextUtils.join("\n", msg))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        // Read before persisting so the chaining and the toast use the state the report had on
        // entry.
        boolean isNew = !mReport.isSaved();

        // A new report with forms remaining starts a fresh report for the same site and project at
        // the next index; with three IDs, index 0 hands on index 1, while index 2 starts nothing.
        if (isNew && formIds.size() > currentIndex + 1) {
            SiteMonitoringReport report = SiteMonitoringReport.newInstance(AccountUtils.getUser(this.getBaseContext()));
            report.setSiteId(mReport.getSiteId());
            report.setProjectId(mReport.getProjectId());
            Intent intent = newIntent(this.getBaseContext(), report, formIds.toString(), currentIndex + 1);
            startActivity(intent);
        }

        // Three texts: new with more forms to fill, new on the last form, or an update of a saved
        // report.
        String message = isNew ? (formIds.size() > currentIndex + 1 ? getString(R.string.report_added_msg) + " Please fill out next report." : getString(R.string.report_added_msg) + " Please visit next site.") : getString(R.string.report_updated_msg);
        data.getDb().persist(mReport);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        QueueObservable.getInstance().setFlag();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded unfiltered, so the images module receives every result this activity gets.
        if (imagesModule != null) {
            imagesModule.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (imagesModule != null) {
            imagesModule.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (imagesModule != null) {
            // isFinishing tells the module whether the activity is leaving for good or only
            // pausing.
            imagesModule.onPause(isFinishing());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imagesModule != null) {
            imagesModule.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagesModule != null) {
            imagesModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * lines only chooses the height: above 1 gives a fixed 96dp box, converted to pixels for the
     * screen density, and 1 or less wraps content. The watcher writes every edit into the report,
     * and the initial text is set after it is attached, so the stored value is written back once
     * while building.
     */
    private void addEditText(String prop, String hint, int inputType, int lines) {

        EditText editTextView = new EditText(this);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (lines > 1) {
            height = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics()));
        }
        editTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        editTextView.setHint(hint);
        editTextView.setInputType(inputType);
        editTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextView.setId(View.generateViewId());
        editTextView.setTag(prop);
        editTextView.setGravity(Gravity.TOP | Gravity.START);
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = String.valueOf(s);
                // The text must parse as the property's type; for a numeric property, text such as
                // an empty string makes valueOf throw NumberFormatException.
                setValue(prop, val);
            }
        });
        Object oVal = getValue(prop);
        if (oVal != null) {
            editTextView.setText(String.valueOf(oVal));
        }

        mainLayout.addView(editTextView);
    }

    /**
     * label is parsed as HTML, so markup such as the required asterisk renders; the info icon
     * appears only for a non-empty tooltip and opens it in a dialog.
     */
    public void addLabelView(String prop, String label, String tooltip) {
        View view = mInflater.inflate(R.layout.oneform_label, mainLayout, false);
        view.setTag(prop + "Label");
        TextView textView = view.findViewById(R.id.oneform_label);
        textView.setText(Html.fromHtml(label));
        ImageView info = view.findViewById(R.id.oneform_info);
        info.setVisibility(TextUtils.isEmpty(tooltip) ? View.GONE : View.VISIBLE);
        info.setOnClickListener(v -> new AlertDialog.Builder(SiteMonitoringActivity.this)
                .setMessage(tooltip)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show());

        mainLayout.addView(view);
    }

    /**
     * Position 0 is a Select One placeholder with id -1, so each list position is the option's
     * array index plus one.
     */
    private void addDropDown(String prop, Option[] options) {

        final List<Option> opts = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        Option o = new Option("-1", "Select One");
        opts.add(o);
        ids.add(o.id);
        names.add(o.value);
        for (Option opt : options) {
            opts.add(opt);
            ids.add(opt.id);
            names.add(opt.value);
        }

        final Spinner spinner = new Spinner(this);
        spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        spinner.setId(View.generateViewId());
        spinner.setTag(prop);
        spinner.setAdapter(new SpinnerAdapter(this, R.layout.oneform_spinner_item, R.id.txt, opts));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder writes nothing, so the previously stored value stays.
                if (position != 0) {
                    setValue(prop, opts.get(position).id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // indexOf compares with equals, so preselection needs the stored value to be a String
        // equal to an option id; otherwise the placeholder stays selected.
        int pos = ids.indexOf(getValue(prop));
        if (pos != -1) spinner.setSelection(pos);

        mainLayout.addView(spinner);
    }

    /**
     * Buttons carry the option names, and a check is mapped back to its id through the parallel
     * ids and names lists, so two options with the same name both resolve to the first one's id.
     * Each check also reruns the display rules for this field.
     */
    public void addSegmentedGroupModule(String prop, Option[] options) {
        final List<String> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        for (Option opt : options) {
            ids.add(opt.id);
            names.add(opt.value);
        }

        final SegmentedGroup segmentedGroup = new SegmentedGroup(this);
        segmentedGroup.setOrientation(SegmentedGroup.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        segmentedGroup.setLayoutParams(layoutParams);
        segmentedGroup.setId(View.generateViewId());
        segmentedGroup.setTag(prop);
        FormUtils.initSegmentedGroup(this, segmentedGroup, names.toArray(new String[names.size()]), (group, checkedId) -> {
            // checkedId is -1 when the group has no checked button; nothing is written then.
            if (checkedId != -1) {
                RadioButton radioButton = segmentedGroup.findViewById(checkedId);
                String selectedValue = radioButton.getText().toString();
                String selectedID = ids.get(names.indexOf(selectedValue));
                setValue(prop, selectedID);
                moduleVisibilityOnEvent(prop, selectedID);
            }
        });

        // Preselects the stored option by its name, under the same String equality rule as
        // addDropDown.
        int pos = ids.indexOf(getValue(prop));
        if (pos != -1) FormUtils.setValue(segmentedGroup, names.get(pos));

        mainLayout.addView(segmentedGroup);
    }

    /**
     * Scans every report property for a name equal to prop ignoring case and returns its typed
     * value; no match, or a property type outside the five handled, yields null, which callers
     * treat as no value.
     */
    private Object getValue(String prop) {
        for (Property property : SiteMonitoringReport.PROPERTIES) {
            if (prop.equalsIgnoreCase(property.getName())) {
                if (property instanceof Property.StringProperty) {
                    return mReport.get((Property.StringProperty) property);
                } else if (property instanceof Property.IntegerProperty) {
                    return mReport.get((Property.IntegerProperty) property);
                } else if (property instanceof Property.BooleanProperty) {
                    return mReport.get((Property.BooleanProperty) property);
                } else if (property instanceof Property.DoubleProperty) {
                    return mReport.get((Property.DoubleProperty) property);
                } else if (property instanceof Property.LongProperty) {
                    return mReport.get((Property.LongProperty) property);
                }
            }
        }
        return null;
    }

    /**
     * Converts val to text and then to the matched property's type, so 4 becomes Integer 4 for an
     * integer property, and any text other than true in some case becomes false for a boolean one.
     * Every matching property is set, and an unknown prop is ignored.
     */
    private void setValue(String prop, Object val) {
        for (Property property : SiteMonitoringReport.PROPERTIES) {
            if (prop.equalsIgnoreCase(property.getName())) {
                if (property instanceof Property.StringProperty) {
                    mReport.set((Property.StringProperty) property, String.valueOf(val));
                } else if (property instanceof Property.IntegerProperty) {
                    mReport.set((Property.IntegerProperty) property, Integer.valueOf(String.valueOf(val)));
                } else if (property instanceof Property.BooleanProperty) {
                    mReport.set((Property.BooleanProperty) property, Boolean.valueOf(String.valueOf(val)));
                } else if (property instanceof Property.DoubleProperty) {
                    mReport.set((Property.DoubleProperty) property, Double.valueOf(String.valueOf(val)));
                } else if (property instanceof Property.LongProperty) {
                    mReport.set((Property.LongProperty) property, Long.valueOf(String.valueOf(val)));
                }
            }
        }
    }

    /**
     * For each rule of this field whose target exists in the form: hide with a matching value
     * hides the target, hide with another value shows it, show with a matching value shows it, and
     * every other case hides it. Values are compared as text, so the rule's 4 matches the id 4,
     * and both the label, tagged target plus Label, and the widget are toggled.
     */
    private void moduleVisibilityOnEvent(String prop, String val) {
        if (displayConditionList.containsKey(prop)) {
            JsonArray conList = JsonUtil.fromJson(displayConditionList.get(prop), JsonArray.class);
            for (int i = 0; i < conList.size(); i++) {
                JsonObject cond = conList.get(i).getAsJsonObject();
                if (cond.has("field") && moduleList.contains(cond.get("field").getAsString())) {
                    String action = cond.get("action").getAsString();
                    String value = cond.get("value").getAsString();
                    int visibility = View.GONE;
                    if (val.equals(value) && action.equalsIgnoreCase("hide")) {
                        visibility = View.GONE;
                    } else if ((val.equals(value) && action.equalsIgnoreCase("show")) || action.equalsIgnoreCase("hide")) {
                        visibility = View.VISIBLE;
                    }
                    mainLayout.findViewWithTag(cond.get("field").getAsString() + "Label").setVisibility(visibility);
                    mainLayout.findViewWithTag(cond.get("field").getAsString()).setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Replays the rules from stored values, since a saved report is shown without the user making
     * a selection; fields with no stored value are skipped.
     */
    private void moduleVisibilityForSaved() {
        for (String field : displayConditionList.keySet()) {
            if (getValue(field) != null) {
                moduleVisibilityOnEvent(field, String.valueOf(getValue(field)));
            }
        }
    }

    private void hideQuantity(String field, String val) {
        if (field.equalsIgnoreCase("eradicationstatus") && moduleList.contains("Quantity")) {
            if (val.equals("4")) {
                mainLayout.findViewWithTag("QuantityLabel").setVisibility(View.GONE);
                mainLayout.findViewWithTag("Quantity").setVisibility(View.GONE);
            } else {
                mainLayout.findViewWithTag("QuantityLabel").setVisibility(View.VISIBLE);
                mainLayout.findViewWithTag("Quantity").setVisibility(View.VISIBLE);
            }
        }
    }
}
