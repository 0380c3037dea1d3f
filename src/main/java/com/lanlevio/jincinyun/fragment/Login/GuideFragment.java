/*
 * Empty fragment; all behaviour comes from BaseFragment.
 */
package com.lanlevio.jincinyun.fragment.Login;

import com.lanlevio.jincinyun.fragment.common.BaseFragment;

public class GuideFragment extends BaseFragment {

}
