/*
 * Renders one report question as an Android view whose widget depends on the question's input
 * type: single-line text, multi-line text, a dropdown of options, radio-button choices or a
 * button. onInitializeQuestion picks one init method. Each init method detaches its listeners,
 * rebuilds the widget from the current answer, builds a fresh Validate for it, and then reattaches
 * listeners so that only user edits flow back through raiseValueChanged. Extracted answers are
 * shown grey and locked until a long press clears the extracted flag, and read-only text questions
 * are locked the same way. A local broadcast receiver toggles a verification icon, and
 * onValueChanged converts values between the BatteryTemp and BatteryTempF questions.
 */
package alpha.xm.android.questionViews;

import alpha.xm.Utilities;
import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.Answer;
import alpha.xm.android.report.Option;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.ValueDefinition;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.EmailValidator;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;
import com.throrinstudio.android.common.libs.validator.validator.PhoneValidator;
import com.throrinstudio.android.common.libs.validator.validator.RegExpValidator;

import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations inflates R.layout.view_question for this view group and injects the annotated
 * fields, so those fields are null until injection finishes and onAfterInject runs.
 */
@EViewGroup(R.layout.view_question)
public class QuestionView extends QuestionViewBase {

    /**
     * Injected by AndroidAnnotations from the system location service.
     */
    @SystemService
    protected LocationManager locationManager;

    @ViewById
    protected TextView label;

    @ViewById
    protected TextView labelRequired;

    @ViewById
    protected EditText valueText;

    @ViewById
    protected Button valueButton;

    @ViewById
    protected Spinner valueSpinner;

    @ViewById
    protected FrameLayout valueCustom;

    @ViewById
    protected EditText valueMultiText;

    @ViewById
    protected RadioGroup valueChoice;

    /**
     * Shown or hidden only by mMessageReceiver, according to the isError extra of a SITE_ID_STATUS
     * broadcast.
     */
    @ViewById
    protected ImageView imageNeedsVerify;

    /**
     * Only forwards to the base class, which keeps the question, group, view model and validator
     * that every method below reads.
     */
    public QuestionView(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
    }

    @Override
    protected void onAfterInject() {
        // Runs after super so the injected views and base state are ready before any broadcast can
        // reach the receiver.
        super.onAfterInject();
        // Registration uses the app-local broadcast manager and listens only for the
        // SITE_ID_STATUS action; it is paired with the unregister call in onDetachedFromWindow.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.SITE_ID_STATUS));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Guards the unregister call in case no context is available when the view is detached.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Reacts only to broadcasts whose questionId extra matches this question, compared without
     * case.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String questionId = intent.getStringExtra("questionId");
            // Both conditions must hold, so a hidden question never shows the icon even when its
            // id matches.
            if (questionId.equalsIgnoreCase(question.getQuestionId())
                    && getQuestionVisibility() == View.VISIBLE) {
                // A missing isError extra defaults to false, which hides the icon.
                boolean isError = intent.getBooleanExtra("isError",false);
                imageNeedsVerify.setVisibility(isError ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Raises the string form of the chosen adapter item. In initOptionsInput the items are Option
     * objects, so this includes the blank entry that method inserts at position 0.
     */
    private AdapterView.OnItemSelectedListener valueSpinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int position, long id) {
            raiseValueChanged(parent.getItemAtPosition(position).toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Shared by valueText and valueMultiText. The init methods remove it before calling setText
     * and add it back afterwards, so text set by code is never treated as a user edit.
     */
    TextWatcher valueTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Kept as typed, so a save without a focus change has it; the change is broadcast on focus loss.
            QuestionView.this.raiseValueChanged(new Answer(question.getQuestionId(), s.toString(), false), false);
        }
    };

    /**
     * On focus loss, sends the widget's text through the full raiseValueChanged path. Text from
     * the watcher above is only kept and not broadcast.
     */
    View.OnFocusChangeListener valueTextFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Nothing happens when focus is gained; only leaving the field commits the value.
            if(!hasFocus) {
                // Starts from the view's toString in case the listener is ever attached to
                // something other than an EditText; both text widgets replace it with their real
                // text.
                String valueString = v.toString();
                if(v instanceof EditText) {
                    valueString = ((EditText)v).getText().toString();
                }
                // Runs the current field's validators before the value is raised. The boolean
                // result does not stop the value from being raised.
                validateField.isValid();
                QuestionView.this.raiseValueChanged(valueString);
            }
        }
    };

    /**
     * Raises the checked button's tag rather than its label. initChoice upper-cases or reformats
     * labels, but tags keep the raw option or definition value.
     */
    RadioGroup.OnCheckedChangeListener valueChoiceListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(group != null) {
                // Looking up the checked id returns null when the group has no checked button, and
                // the guard below skips that case.
                View view = group.findViewById(checkedId);
                if(view != null) {
                    QuestionView.this.raiseValueChanged(view.getTag());
                }
            }
        }
    };

    /**
     * Maps a numeric answer to the display value of the first ValueDefinition whose range strictly
     * contains it; otherwise returns the raw value. For example, with lo 0 and hi 10, an answer of
     * 5 shows the definition's value, but 10 falls through and shows 10. Bounds are exclusive
     * here, while initChoice uses inclusive bounds. A parse failure is logged and the loop moves
     * on to the next definition.
     */
    Object getUIValue(Answer value){
        if(question.getValuesDefinitions() != null && question.getValuesDefinitions().size() > 0) {
            for (ValueDefinition def : question.getValuesDefinitions()) {
                if (def.getRange() != null)
                    try {
                        if(Float.parseFloat(value.getValue().toString()) > Float.parseFloat(def.getRange().getLo().toString())
                                && Float.parseFloat(value.getValue().toString()) < Float.parseFloat(def.getRange().getHi().toString())){
                            return def.getValue();
                        }
                    } catch (Exception ex) {
                        logger.e("getUIValue Exception: " + ex.getMessage(), ex);
                    }
            }
        }
        return value.getValue();
    }

    /**
     * Configures valueText for the question's data type. It sets the keyboard type, the extra
     * validators, the placeholder hint, the initial text, and the grey locked state for read-only
     * or extracted answers.
     */
    protected void initEditText() {
        // A new Validate replaces whatever an earlier init built, so validators added here do not
        // pile up on this object across re-inits.
        validateField = new Validate(valueText);
        boolean filterDigits = false;
        String digits = null;
        Integer inputType = null;
        String hintPlaceHolder = null;
        // Listeners are detached first so that setText below does not raise a change or trigger
        // validation.
        valueText.setOnFocusChangeListener(null);
        valueText.removeTextChangedListener(valueTextWatcher);
        String dataType = question.getDataType();
        // Upper-case text is the default. Branches that use = replace it, so an "int" field gets a
        // plain number keypad. Branches that use |= keep it, so a "name" field stays upper-case
        // and adds the person-name variation.
        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        valueText.setAllCaps(true);
        if (dataType.equalsIgnoreCase("int")
            || dataType.equalsIgnoreCase("shortmonthdate")
            || dataType.equalsIgnoreCase("zip")
            || dataType.equalsIgnoreCase("datecode"))
        {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if (dataType.equalsIgnoreCase("name")) {
            inputType |= InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        } else if (dataType.equalsIgnoreCase("decimal") ||
                dataType.equalsIgnoreCase("tempf") ||
                dataType.equalsIgnoreCase("tempc") ) {
            // Signed decimals allow negative temperatures such as -12.5.
            inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_CLASS_NUMBER;

        } else if (dataType.equalsIgnoreCase("phone")) {
            inputType = InputType.TYPE_CLASS_PHONE;
            validateField.addValidator(new PhoneValidator(getContext()));
        } else if (dataType.equalsIgnoreCase("email")) {
            inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            validateField.addValidator(new EmailValidator(getContext()));
        } else if (dataType.equalsIgnoreCase("macaddress")) {
            // The MAC address type keeps the default upper-case text input and only gets a
            // placeholder hint.
            hintPlaceHolder = "##:##:##:##:##:##";
        } else if (dataType.equalsIgnoreCase("ipaddress")) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE;
            hintPlaceHolder = "###.###.###.###";
            valueText.setFilters(new InputFilter[]{
                new InputFilter(){

                    // Accepts only digits and at most four dot-separated parts without empty parts
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        // Only a single typed dot is checked here. A dot directly after another
                        // dot is refused, so "10..1" cannot form.
                        if(source.equals(".")) {
                            String text = valueText.getText().toString();
                            if(text.length() > 1 && dstart > 0 && text.charAt(dstart-1) == '.') {
                                return "";
                            }

                            String[] tokens = text.split("\\.");
                            if(tokens.length > 3) return "";

                        } else if(source.length() == 1){
                            char c = source.charAt(0);
                            // Any other single character must be a digit, otherwise it is replaced
                            // with nothing.
                            if(!Character.isDigit(c)) {
                                return "";
                            }
                        }

                        // Returning null tells Android to accept the inserted text unchanged.
                        return null;
                    }

                }
            });
        }


        // The answer is shown through getUIValue, so a numeric answer inside a definition range
        // shows that definition's value instead.
        Answer value = getAnswer();

        if (value != null) {
            Object uivalue = getUIValue(value);

            if (uivalue != null) {
               valueText.setText(uivalue.toString());
            }

        }

        // Locks the field when the question is read-only, or when the answer was extracted and has
        // a value.
        if (question.getIsReadonly() || ((value != null && value.getValue() != null && value.getValue() != "") && value.getIsExtracted())) {
            // ReportDate and ReportTime are disabled outright and get no long-press unlock.
            if (question.getQuestionId().equalsIgnoreCase("ReportDate") || question.getQuestionId().equalsIgnoreCase("ReportTime")) {
                valueText.setEnabled(false);
            } else {
                // Other fields stay enabled but cannot take focus and are greyed. A long press
                // makes them editable again and clears the extracted flag, so later init runs no
                // longer lock them.
                valueText.setFocusable(false);
                valueText.setTextColor(0xFFA6A6A6);
                valueText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (question.isReadonly() || value.getIsExtracted()) {
                            valueText.setFocusableInTouchMode(true);
                            valueText.setTextColor(Color.BLACK);
                            setIsExtracted(false);
                        }
                        return true;
                    }
                });
            }
        }

        // A required field gets the Required hint and a NotEmptyValidator that fails on empty
        // text.
        if (question.isRequired()) {
            valueText.setHint(R.string.Required);
            validateField.addValidator(new NotEmptyValidator(getContext()));
        }

        // Set after the Required hint, so a required MAC or IP field shows the placeholder pattern
        // instead of Required.
        if(hintPlaceHolder != null) {
            valueText.setHint(hintPlaceHolder);
        }

        // A non-empty validation expression from the question becomes a regex validator on the
        // same field.
        if (question.getValidationExpression() != null && !question.getValidationExpression().isEmpty()) {
            RegExpValidator reg = new RegExpValidator(getContext());
            reg.setPattern(question.getValidationExpression());
            validateField.addValidator(reg);
        }

        if(inputType != null) {
            valueText.setInputType(inputType);
        }

        if(filterDigits) {
            valueText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }

        // Listeners are attached last so the setText and setInputType calls above do not fire
        // them.
        valueText.setVisibility(getQuestionVisibility());
        valueText.setOnFocusChangeListener(valueTextFocusListener);
        valueText.addTextChangedListener(valueTextWatcher);
    }

    /**
     * Same flow as initEditText, but for valueMultiText. It has no data-type handling, and it
     * shows the answer's string form without mapping it through getUIValue.
     */
    protected void initMultiText() {
        valueMultiText.setOnFocusChangeListener(null);
        valueMultiText.removeTextChangedListener(valueTextWatcher);
        validateField = new Validate(valueMultiText);
        List<Option> options = this.options;
        if(options != null && options.size() > 0) {
            for(Option option : options) {
                // A "lines" option sets the widget height with setHeight, which takes pixels. A
                // value that is not an integer makes parseInt throw.
                if("lines".equals(option.getName())) {
                    valueMultiText.setHeight(Integer.parseInt(option.getValue().toString()));
                }
            }
        }
        valueMultiText.setAllCaps(true);
        Answer value = getAnswer();
        if (value != null) {
            valueMultiText.setText(value.toString());
        }
        if (question.isRequired()) {
            // The Required hint is applied only when no hint exists yet, for example one set in
            // the layout.
            if(valueMultiText.getHint() == null) {
                valueMultiText.setHint(R.string.Required);
            }
            validateField.addValidator(new NotEmptyValidator(getContext()));
        }


        valueMultiText.setVisibility(getQuestionVisibility());

            valueMultiText.setOnFocusChangeListener(valueTextFocusListener);
            valueMultiText.addTextChangedListener(valueTextWatcher);

    }

    /**
     * Shows the answer in a dropdown of the question's options. An extracted answer is shown as
     * editable text instead, except for PSMakeModel. An answer of "Other" opens a dialog for
     * free-text entry.
     */
    protected void initOptionsInput() {
        valueSpinner.setOnItemSelectedListener(null);
        // This Validate wraps valueText and gets no validators here. initEditText replaces it when
        // the extracted-answer path is taken.
        validateField = new Validate(valueText);
        Answer answer = getAnswer();

        // Both widgets are hidden first; the chosen path then makes its own widget visible.
        valueText.setVisibility(View.GONE);
        valueSpinner.setVisibility(View.GONE);

        if (answer != null && answer.getIsExtracted() && !question.getQuestionId().equalsIgnoreCase("PSMakeModel")) {
            initEditText();
        } else {

            List<Option> options = this.options;
            if (options != null && options.size() > 0) {
                // Inserts a blank first entry into the shared options list. This happens only when
                // the current first option has a value, so a later init on the same list adds no
                // second blank as long as that inserted Option's value is null.
                if (options.get(0).getValue() != null) {
                    options.add(0, new Option());
                }

                // ArrayAdapter displays each Option through its toString.
                ArrayAdapter<Option> adapter = new ArrayAdapter<Option>(getContext(),
                        android.R.layout.simple_spinner_item,
                        options);
                adapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                valueSpinner.setAdapter(adapter);
            }
            boolean ok = false;
            if (answer != null && options != null && options.size() > 0) {
                String valueString = answer.toString();
                // A null string or anything other than "Other" goes to the list search; "Other"
                // opens the dialog instead.
                if (valueString == null || !valueString.equalsIgnoreCase("Other")) {

                    // Selects the first option whose value string matches the answer string,
                    // ignoring case.
                    for (int i = 0; i < options.size(); i++) {
                        Option option = options.get(i);
                        if (option != null && answer != null && option.getValue() != null && answer.getValue() != null && option.getValue().toString().equalsIgnoreCase(answer.toString())) {
                            valueSpinner.setSelection(i);
                            ok = true;
                            break;
                        }
                    }
                    // When no option matches, the answer is added at index 1, just after the blank
                    // entry, and selected. Because this changes the shared list, the next init
                    // finds it as a normal option.
                    if (!ok && answer != null && answer.getValue() != null) {
                        Option option = new Option(answer.toString(), answer);
                        options.add(1, option);
                        valueSpinner.setSelection(1);
                    }
                } else {
                    // The dialog saves the typed text straight to the view model, with the
                    // extracted flag false. Typing "other" in any case saves an empty string.
                    // Cancel saves nothing, so the answer stays "Other" and the next init opens
                    // the dialog again.
                    final EditText otherText = new EditText(getContext());

                    otherText.setHint(getContext().getResources().getString(R.string.OtherForDropDowns));

                    final String questionId = question.getQuestionId();
                    final String title = getContext().getResources().getString(R.string.OtherForDropDowns);
                    final String okText = getContext().getResources().getString(R.string.ok);
                    final String cancel = getContext().getResources().getString(R.string.cancel);

                    new AlertDialog.Builder(getContext())
                        .setTitle(title)
                        .setMessage(null)
                        .setView(otherText)
                        .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = otherText.getText().toString();
                                if (value.equalsIgnoreCase("other")) {
                                    value = "";
                                }

                                if (value != null) {
                                    reportViewModel.setAnswer(questionId, value, false);
                                }

                            }
                        })
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                }
            }

            valueSpinner.setVisibility(getQuestionVisibility());

            // The listener is attached after setSelection above so that the initial selection is
            // set before user changes are tracked.
            valueSpinner.setOnItemSelectedListener(valueSpinnerListener);
        }
    }

    /**
     * With REUSE propagation, AndroidAnnotations runs the method at once when called on the UI
     * thread and posts it there otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void initChoice() {
        valueChoice.setOnCheckedChangeListener(null);
        // Removes earlier buttons so that a re-init does not add duplicates.
        valueChoice.removeAllViews();
        validateField = new Validate(valueText);
        Answer value = getAnswer();
        // The view model's stored answer is compared with the base-class answer below, so a
        // normalized value is raised only when it differs from what is stored.
        Answer reportval = reportViewModel.getAnswer(question.getQuestionId());


        List<Option> options = this.options;

        // Button sources, in order: value definitions, then options, then a default YES/NO pair.
        if (question.getValuesDefinitions() != null && question.getValuesDefinitions().size() > 0){
            for(ValueDefinition vd : question.getValuesDefinitions()){
                RadioButton rb = new RadioButton(getContext());
                String txt =  vd.getValue().toString().toUpperCase();
                if (question.getDataType().equals("int")) {
                    try{
                        // For "int" questions a label such as "3.0" shows as "3". A value that
                        // cannot be parsed keeps its upper-cased text, and the tag keeps the raw
                        // value either way.
                        txt = String.format("%.0f",Float.parseFloat(txt));
                    }catch (Exception ex){}
                }
                rb.setText(txt);
                rb.setTag(vd.getValue());
                valueChoice.addView(rb);
                if ( (value != null && value.getValue() != null)) {
                    // An answer matches a definition either by equal value or by appearing in that
                    // definition's list of values. The raised value is the definition's own value,
                    // so an alternative listed value is stored as the definition's value.
                    if ((value.getValue().equals(vd.getValue()) || (vd.getValues() != null && vd.getValues().size() > 0 && vd.getValues().indexOf(value.getValue()) >= 0))) {
                        rb.setChecked(true);
                        if ((reportval != null && reportval.getValue() != value.getValue()) || reportval == null) {
                            raiseValueChanged(new Answer(question.getQuestionId(), vd.getValue(), value.getIsExtracted()), true);
                        }
                    } else if (vd.getRange() != null) {
                        try {
                            // Range bounds are inclusive here. An answer of 10 with lo 0 and hi 10
                            // checks this button, although getUIValue would not map it.
                            if (Float.parseFloat(value.getValue().toString()) >= Float.parseFloat(vd.getRange().getLo().toString()) && Float.parseFloat(value.getValue().toString()) <= Float.parseFloat(vd.getRange().getHi().toString())) {
                                rb.setChecked(true);
                                if ((reportval != null && reportval.getValue() != value.getValue()) || reportval == null) {
                                    raiseValueChanged(new Answer(question.getQuestionId(), vd.getValue(), value.getIsExtracted()), true);
                                }
                            }
                        }catch (Exception ex){
                            logger.d("Failed to parse float in processing choice ranges: " + ex.getMessage());
                        }
                    }
                }


            }
        }else if (options != null && options.size() > 0) {

            for (Option option : options) {
                RadioButton rb = new RadioButton(getContext());

                rb.setText(option.getName().toUpperCase());
                rb.setTag(option.getValue());
                valueChoice.addView(rb);

                // Several buttons can match, because the substring test accepts an answer of "10"
                // for an option "1". RadioGroup keeps only the last button checked.
                if (value != null && value.toString() != null) {
                    if (value.getValue().equals(option.getValue())) {
                        rb.setChecked(true);
                    }else if (value.toString().equalsIgnoreCase(option.getValue().toString()) ||
                            value.toString().contains(option.getValue().toString())) {
                        rb.setChecked(true);
                    }
                }

            }
        } else {
            RadioButton rbYes = new RadioButton(getContext());
            rbYes.setText("YES");
            rbYes.setTag("YES");
            valueChoice.addView(rbYes);

            RadioButton rbNo = new RadioButton(getContext());
            rbNo.setText("NO");
            rbNo.setTag("NO");
            valueChoice.addView(rbNo);

            // The YES/NO pair also accepts 1 or TRUE for yes and 0 or FALSE for no, in any case;
            // the stored tags are always "YES" or "NO".
            if (value != null && value.toString() != null) {
                if (value.toString().equalsIgnoreCase("YES")
                        || value.toString().equalsIgnoreCase("1")
                        || value.toString().equalsIgnoreCase("TRUE"))
                    rbYes.setChecked(true);
                else if (value.toString().equalsIgnoreCase("NO")
                        || value.toString().equalsIgnoreCase("0")
                        || value.toString().equalsIgnoreCase("FALSE"))
                    rbNo.setChecked(true);
            }
        }


        // Captured for the long-press listener, which runs after this method has returned.
        final Answer questionAnswer = getAnswer();

        // Locks the group only when a button is checked and the answer was extracted. The group is
        // greyed and every button made unclickable until a long press restores them and clears the
        // extracted flag.
        if(valueChoice.getCheckedRadioButtonId() != -1 && value != null && value.getIsExtracted()){

                valueChoice.setFocusable(false);
                valueChoice.setBackgroundColor(0xFFA6A6A6);
                for (int i = 0; i < valueChoice.getChildCount(); i++) {
                    valueChoice.getChildAt(i).setFocusable(false);
                    valueChoice.getChildAt(i).setClickable(false);
                }
            valueChoice.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (question.isReadonly() || questionAnswer.getIsExtracted()) {
                        valueChoice.setFocusableInTouchMode(true);
                        valueChoice.setBackgroundColor(Color.TRANSPARENT);
                        for (int i = 0; i < valueChoice.getChildCount(); i++) {
                            valueChoice.getChildAt(i).setFocusableInTouchMode(true);
                            valueChoice.getChildAt(i).setClickable(true);
                        }
                        setIsExtracted(false);
                    }
                    return true;
                }
            });
        }

        // The listener is attached after the setChecked calls above, so pre-checking a button does
        // not raise a change.
        valueChoice.setOnCheckedChangeListener(valueChoiceListener);
        valueChoice.setVisibility(getQuestionVisibility());
    }

    /**
     * Shows valueButton in place of the label and the text and spinner widgets. Only a question
     * with id "gps_button" gets a caption and a click action. Other ids show the button with no
     * caption and no listener.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void initButton() {
        valueText.setVisibility(View.GONE);
        label.setVisibility(View.GONE);
        valueSpinner.setVisibility(View.GONE);
        valueButton.setVisibility(View.VISIBLE);

        if (question.getQuestionId().equalsIgnoreCase("gps_button")) {
            valueButton.setText(getContext().getResources().getString(R.string.Refresh));
            valueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The click only posts a GPS refresh request through the broadcast manager; no
                    // answer is changed here.
                    xTractorBroadcastManager.postRefreshGPSCoordinates();
                }
            });
        }
    }

    @Override
    protected void setQuestionValue(Object value) {
        // After the base class stores the value, the whole widget is rebuilt so it shows the new
        // value.
        super.setQuestionValue(value);
        onInitializeQuestion();
    }

    @Override
    protected void setQuestionEnabled(boolean value){
        // Toggles the text, dropdown and custom widgets together.
        valueCustom.setEnabled(value);
        valueSpinner.setEnabled(value);
        valueText.setEnabled(value);
        valueMultiText.setEnabled(value);
    }

    @Override
    protected void onInitializeQuestion() {
        // The required marker is only ever made visible here, never hidden, so it keeps its layout
        // visibility for questions that are not required.
        label.setText(getLabel());
        if(isQuestionRequired()){
            labelRequired.setVisibility(getQuestionVisibility());
        }

        label.setVisibility(getQuestionVisibility());

        // Input types are compared without case. An unknown type builds no widget and leaves
        // validateField as it was.
        String type = question.getInputType();
        if (type.equalsIgnoreCase("text")) {
            initEditText();
        } else if (type.equalsIgnoreCase("multitext")) {
            initMultiText();
        }
        else if (type.equalsIgnoreCase("options")) {
            initOptionsInput();
        }
        else if (type.equalsIgnoreCase("choice")) {
            initChoice();
        }
        else if (type.equalsIgnoreCase("button")) {
            logger.d("Create a button here.");
            initButton();
        }

        // Each run hands the current Validate to the report validator, so report-wide checks
        // include this field.
        reportValidator.addValidates(validateField);
    }

    @Override
    protected void onValueExtracted(String questionName, Answer extractedAnswer) {
        // Any extraction rebuilds this question, whatever questionName it came with.
        onInitializeQuestion();
    }

    @Override
    protected void onValueChanged(Question question, Object value) {

        // This view is BatteryTempF and the changed question is BatteryTemp, so the new value is
        // converted with calculateTempF.
        if ((this.question.getQuestionId().equalsIgnoreCase("BatteryTempF")) && question.getQuestionId().equalsIgnoreCase("BatteryTemp")) {
            Float tempConversionValue = null;

            // Formatting with Locale.US keeps the decimal separator a dot, so Float.valueOf can
            // parse it in any device locale. A null, empty or partial source such as "-" clears
            // this answer to null.
            if(value != null && !value.equals(""))
                try{
                    // The result is rounded to one decimal: a conversion of 77.04 is formatted as
                    // "77.0" and parsed back to 77.0.
                    tempConversionValue = Float.valueOf(String.format(Locale.US, "%.1f", Utilities.calculateTempF(Float.parseFloat(value.toString()))));
                }catch (NumberFormatException ex){}

            // The converted value is stored with the extracted flag false and then shown by
            // re-initializing through setQuestionValue.
            reportViewModel.setAnswer(this.question.getQuestionId(), tempConversionValue, false);
            setQuestionValue(tempConversionValue);
        } else if ((this.question.getQuestionId().equalsIgnoreCase("BatteryTemp")) && question.getQuestionId().equalsIgnoreCase("BatteryTempF")) {
            Float tempConversionValue = null;

            if(value != null && !value.equals(""))
                try{
                    tempConversionValue = Float.valueOf(String.format(Locale.US, "%.1f", Utilities.calculateTempC(Float.parseFloat(value.toString()))));
                }catch (NumberFormatException ex){}

            reportViewModel.setAnswer(this.question.getQuestionId(), tempConversionValue, false);
            setQuestionValue(tempConversionValue);
        } else if (this.question.getQuestionId().equalsIgnoreCase(question.getQuestionId())) {
            onInitializeQuestion();
        }
    }
}
