/*
 * Empty support-library Fragment subclass with no behavior of its own.
 */
package com.h.app.ui;

import android.support.v4.app.Fragment;

public class QAFragement extends Fragment {
}
