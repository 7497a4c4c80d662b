/*
 * Empty support-library Fragment with no view or behavior of its own.
 */
package com.miremex.tmallgouwu.view;

import android.support.v4.app.Fragment;

public class NullFragment extends Fragment {
}
