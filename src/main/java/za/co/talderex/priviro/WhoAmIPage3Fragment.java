package za.co.talderex.priviro;

import androidx.fragment.app.Fragment;

/** The third "who am I" page; the screen keeps a slot for it but never builds it. */
public class WhoAmIPage3Fragment extends Fragment {
}
