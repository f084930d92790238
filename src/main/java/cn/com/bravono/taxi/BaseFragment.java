/*
 * Fragment base class whose onCreate only delegates to the support-library Fragment.
 */
package cn.com.bravono.taxi;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
