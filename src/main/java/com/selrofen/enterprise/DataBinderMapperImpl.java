/*
 * Turns layout resource ids into binding objects for views inflated from this module's five
 * data-binding layouts. getDataBinder first maps the R.layout id to a local ordinal through
 * INTERNAL_LAYOUT_ID_LOOKUP, then switches on that ordinal and checks the root view's tag before
 * constructing the matching binding. getLayoutId runs the other way, from a root tag string back
 * to the R.layout id. convertBrIdToString resolves binding variable ids to names. The two holder
 * classes keep their tables in static initializers, so each table is filled when its holder is
 * first accessed.
 */
package com.selrofen.enterprise;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrofen.enterprise.databinding.FragmentChimeLauncherDisclosureBindingImpl;
import com.selrofen.enterprise.databinding.FragmentMeetingDashboardBindingImpl;
import com.selrofen.enterprise.databinding.FragmentMeetingDetailsBindingImpl;
import com.selrofen.enterprise.databinding.LayoutChimeAccountConflictBindingImpl;
import com.selrofen.enterprise.databinding.LayoutMeetingBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this app's data-binding layouts to their binding classes; each layout root carries the tag
 * "layout/<name>_0" that is checked before the binding is made.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTCHIMELAUNCHERDISCLOSURE = 1;

  private static final int LAYOUT_FRAGMENTMEETINGDASHBOARD = 2;

  private static final int LAYOUT_FRAGMENTMEETINGDETAILS = 3;

  private static final int LAYOUT_LAYOUTCHIMEACCOUNTCONFLICT = 4;

  private static final int LAYOUT_LAYOUTMEETING = 5;

  /**
   * The ordinals start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean "not one of these layouts".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.selrofen.enterprise.R.layout.fragment_chime_launcher_disclosure, LAYOUT_FRAGMENTCHIMELAUNCHERDISCLOSURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.selrofen.enterprise.R.layout.fragment_meeting_dashboard, LAYOUT_FRAGMENTMEETINGDASHBOARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.selrofen.enterprise.R.layout.fragment_meeting_details, LAYOUT_FRAGMENTMEETINGDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.selrofen.enterprise.R.layout.layout_chime_account_conflict, LAYOUT_LAYOUTCHIMEACCOUNTCONFLICT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.selrofen.enterprise.R.layout.layout_meeting, LAYOUT_LAYOUTMEETING);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a layout id that is not in the table gives 0, fails the check below, and the
    // method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root has no tag throws instead of returning null, unlike an unknown
        // layout id.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTCHIMELAUNCHERDISCLOSURE: {
          // The tag must match this exact string. Any other non-null tag on a known layout throws
          // IllegalArgumentException naming the tag it received.
          if ("layout/fragment_chime_launcher_disclosure_0".equals(tag)) {
            return new FragmentChimeLauncherDisclosureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_chime_launcher_disclosure is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEETINGDASHBOARD: {
          if ("layout/fragment_meeting_dashboard_0".equals(tag)) {
            return new FragmentMeetingDashboardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_meeting_dashboard is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEETINGDETAILS: {
          if ("layout/fragment_meeting_details_0".equals(tag)) {
            return new FragmentMeetingDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_meeting_details is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHIMEACCOUNTCONFLICT: {
          if ("layout/layout_chime_account_conflict_0".equals(tag)) {
            return new LayoutChimeAccountConflictBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chime_account_conflict is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMEETING: {
          if ("layout/layout_meeting_0".equals(tag)) {
            return new LayoutMeetingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_meeting is invalid. Received: " + tag);
        }
      }
    }
    // This is reached only for layout ids that are not in the table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of these layouts has a <merge> root, so there is never more than one root view.
    if(views == null || views.length == 0) {
      return null;
    }
    // The switch below has no cases. A known id with a tagged first view therefore falls through
    // to null, while an untagged first view still throws.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      // A null tag and a tag missing from the map both give 0.
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is present, so any other id gives null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // No library data-binding mapper (baseAdapters) is on the class path, so there is nothing to
    // merge in.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(0);
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // The layouts declare no variables; only the catch-all id 0 exists.
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The map is sized for the five layout tags and is the inverse of the tags checked in
     * getDataBinder.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/fragment_chime_launcher_disclosure_0", com.selrofen.enterprise.R.layout.fragment_chime_launcher_disclosure);
      sKeys.put("layout/fragment_meeting_dashboard_0", com.selrofen.enterprise.R.layout.fragment_meeting_dashboard);
      sKeys.put("layout/fragment_meeting_details_0", com.selrofen.enterprise.R.layout.fragment_meeting_details);
      sKeys.put("layout/layout_chime_account_conflict_0", com.selrofen.enterprise.R.layout.layout_chime_account_conflict);
      sKeys.put("layout/layout_meeting_0", com.selrofen.enterprise.R.layout.layout_meeting);
    }
  }
}
