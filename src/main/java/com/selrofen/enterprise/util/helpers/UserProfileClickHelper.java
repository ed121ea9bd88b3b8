package com.selrofen.enterprise.util.helpers;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

/**
 * Gives a user avatar the fragment manager its profile dialog opens in. Fragments implement it
 * with their own getFragmentManager(); elsewhere a lambda supplies one.
 */
public interface UserProfileClickHelper {
    @Nullable
    FragmentManager getFragmentManager();
}
