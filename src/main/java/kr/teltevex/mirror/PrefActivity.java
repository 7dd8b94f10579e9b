/*
 * Shows the settings screen from an XML preference resource, then adds a tinted toolbar and a thin
 * divider. The ad-consent entry stays only when ConsentHelper reports an EEA location. Before
 * Lollipop, AppCompat widgets are supplied for form controls. The toolbar and divider are inserted
 * in onPostCreate, once the content views exist.
 */
package kr.teltevex.mirror;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

// 설정 Preference 창을 띄우는 클래스
public class PrefActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle bundle) {

        // The theme is set before the base onCreate builds the content views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTheme(R.style.PrefTheme_BROWN21);
        }

        super.onCreate(bundle);

        this.addPreferencesFromResource(R.xml.settings_mirror);

        final PreferenceCategory adCategory = (PreferenceCategory) findPreference("ads");
        final PreferenceScreen adPref = (PreferenceScreen) findPreference("isadconsent");

        // 광고 동의 설정 항목
        if (ConsentHelper.isRequestLocationInEea(this)) {

            adCategory.setTitle("Ads");
            adPref.setEnabled(true);

            // Only the personalized case replaces the summary. Otherwise the summary from the
            // resource is left as it is.
            if (!ConsentHelper.isNonPersonalizedAds(this)) {
                adPref.setSummary(R.string.pref_personalized_summary); // 맞춤형 광고 표시
            }

            adPref.setOnPreferenceClickListener(new ConsentPrefClickListener(this));
        } else {
            // Outside the EEA, the entry is removed rather than just disabled.
            adCategory.removePreference(adPref);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        final View view = super.onCreateView(name, context, attrs);
        // A view built by the base class wins. The fallbacks below apply only when it returned
        // null.
        if (view != null) {
            return view;
        }

        // Build 버전이 Android 5.0 미만인 경우
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switch (name) {
                case "EditText":
                    return new AppCompatEditText(this, attrs);
                case "Spinner":
                    return new AppCompatSpinner(this, attrs);
                case "CheckBox":
                    return new AppCompatCheckBox(this, attrs);
                case "RadioButton":
                    return new AppCompatRadioButton(this, attrs);
                case "CheckedTextView":
                    return new AppCompatCheckedTextView(this, attrs);
            }
        }
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Climbs three parents from the list to reach the screen's root layout. The cast requires
        // that ancestor to be a LinearLayout; otherwise it throws ClassCastException.
        final LinearLayout content = (LinearLayout) (findViewById(android.R.id.list)
                .getParent()
                .getParent()
                .getParent());
        // Inflated with attachToRoot false, so it gets the parent's layout params but can still be
        // placed at index 0 by addView.
        final CustomToolbar bar = (CustomToolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, content, false);

        // 툴바 색상
        bar.tintColor = 0xff303030;
        CustomToolbar.tintToolbar(bar, bar.tintColor);

        content.addView(bar, 0); // insert at top

        final LinearLayout divider = new LinearLayout(this);
        divider.setOrientation(LinearLayout.VERTICAL);
        divider.setBackgroundColor(0xffbdbdbd);

        float scale = getResources().getDisplayMetrics().density;
        // The divider's only content is about one dp of bottom padding, rounded. Density 1.5 gives
        // 2 pixels and 3.0 gives 3, so the gray background shows as a thin line under the toolbar.
        divider.setPadding(0, 0, 0, (int)(scale + 0.5f));

        content.addView(divider, 1);

        bar.setNavigationOnClickListener(new PrefCloseClickListener(this)); // 뒤로 버튼 클릭 처리
    }
}
