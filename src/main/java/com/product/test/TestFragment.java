/*
 * Base class for test screens: each subclass supplies a name, and can show a short toast.
 */
package com.product.test;

import android.app.Fragment;
import android.widget.Toast;

public abstract class TestFragment extends Fragment
{
	public abstract String getName();

	protected void showToast(String text)
	{
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
}
