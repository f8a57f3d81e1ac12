/*
 * Shows persons as checkboxes and enables only those whose gender list and age ranges match the
 * age and gender given to the constructor. Checked states are kept by position in checkedStates.
 * The first enabled row that gets bound is checked once, and each check change posts a
 * PersonListEvent. getSelectedPersons turns the checked positions back into Person objects.
 */
package com.valdeza.ehealth.ui.adapter;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PersonListEvent;
import com.valdeza.ehealth.model.entity.sign.Person;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 签约人适配器
 */
public class PersonSelectAdapter extends BaseRecyclerAdapter {
    List<Person> persons;
    String genderCode = "";
    boolean defaultApplied = false;
    /**
     * Keyed by adapter position, not by person, and setPersons does not clear it; as a
     * LinkedHashMap it returns its keys in the order the positions were first stored.
     */
    HashMap<Integer, Boolean> checkedStates = new LinkedHashMap<>();
    int age;

    /**
     * gender must not be null; a value that matches neither the male nor the female string leaves
     * genderCode empty.
     */
    public PersonSelectAdapter(int age, String gender) {
        this.age = age;
        if (gender.equals(ISATApplication.getInstance().getString(R.string.male))) {
            genderCode = String.valueOf(1);
        } else if (gender.equals(ISATApplication.getInstance().getString(R.string.female))) {
            genderCode = String.valueOf(0);
        }
    }

    public void setPersons(List<Person> persons) {
        this.persons = persons;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        final Person person = getPerson(position);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is set before the setChecked call below, so that call can fire it
                // too, which stores the state for this position and posts an event.
                checkedStates.put(position, isChecked);
                EventBus.getDefault().post(new PersonListEvent(1));
            }
        });
        checkBox.setText(person.ptName);
        boolean enabled = matchesCriteria(person.agesValue, person.genders);
        checkBox.setEnabled(enabled);
        // auto-check the first enabled person
        if (enabled && !defaultApplied) {
            // defaultApplied is never reset, so only one row is auto-checked for the life of the
            // adapter.
            defaultApplied = true;
            checkedStates.put(position, true);
        }
        checkBox.setChecked(checkedStates.containsKey(position) && checkedStates.get(position));
    }

    /**
     * Both lists are comma-separated, and the gender list must contain genderCode exactly. For
     * each age entry, the text before its first "<=" is the lower bound and the text after its
     * last "<" is the upper bound; the age passes when lower <= age < upper. Example: "20<=x<40"
     * gives 20 and 40, so age 30 passes and age 40 fails. An entry without "<=", or with a bound
     * that is not a number, throws and is skipped.
     */
    private boolean matchesCriteria(String agesValue, String genders) {
        if (TextUtils.isEmpty(genders)) return false;
        if (TextUtils.isEmpty(agesValue)) return false;

        boolean genderOk = false;
        String[] parts = genders.split(",");
        for (String part : parts) {
            if (part.equals(genderCode)) {
                genderOk = true;
                break;
            }
        }

        boolean ageOk = false;
        String[] ages = agesValue.split(",");
        for (String item : ages) {
            int s = item.indexOf("<=");
            int e = item.lastIndexOf("<");
            try {
                String s1 = item.substring(0, s);
                String s2 = item.substring(e + 1, item.length());
                int seg1 = Integer.valueOf(s1);
                int seg2 = Integer.valueOf(s2);
                if (age >= seg1 && age < seg2) {
                    ageOk = true;
                    break;
                }
            } catch (Exception ignore) {
            }

        }

        return genderOk && ageOk;
    }

    @Override
    public int getItemCount() {
        return persons == null ? 0 : persons.size();
    }

    public Person getPerson(int position) {
        return persons.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.grid_item_person;
    }

    public List<Person> getSelectedPersons() {
        List<Person> persons = new ArrayList<>();
        Set<Integer> set = checkedStates.keySet();
        // Each value is unboxed, and only positions stored as true are returned, in the map's key
        // order.
        for (int key : set) {
            if (checkedStates.get(key)) {
                persons.add(getPerson(key));
            }
        }
        return persons;
    }
}
