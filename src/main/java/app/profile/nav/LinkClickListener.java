/*
 * Opens one of a member's pictures full screen when a profile view is clicked. Kind 0 uses the
 * photo path and kind 1 uses the attendance path. Each branch builds the image address by joining
 * the API base URL and that path, then hands it and the member name to the global full-screen
 * action through the fragment's NavController.
 */
package app.profile.nav;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.obveren.attendance.self.ui.profile.ProfileFragment;

import app.network.ApiProvider;
import attendance.model.MemberData;

public final class LinkClickListener implements View.OnClickListener
{
    // Selects which of the member's links is opened.
    public final int kind;
    public final ProfileFragment fragment;
    public final MemberData member;

    @Override
    public final void onClick(View view)
    {
        // A kind of 0 skips to the photo branch; only 1 reaches the attendance branch below.
        if(kind != 0)
        {
            if(kind != 1)
                throw null;
            NavController controller = NavHostFragment.findNavController(fragment);
            ProfileFragmentDirections.Companion companion = ProfileFragmentDirections.Companion;
            // The member's attendance path is appended to the image host, and the member name is
            // passed with the full-screen action.
            controller.navigate(companion.actionGlobalFullscreenAction(ApiProvider.INSTANCE.getBASE_URL() + member.getAttendanceUrl(), member.getName()));
        } else
        {
            // Same navigation as the attendance branch, differing only in using the photo path.
            NavController controller = NavHostFragment.findNavController(fragment);
            ProfileFragmentDirections.Companion companion = ProfileFragmentDirections.Companion;
            controller.navigate(companion.actionGlobalFullscreenAction(ApiProvider.INSTANCE.getBASE_URL() + member.getPhotoUrl(), member.getName()));
        }
    }

    /**
     * The fragment is kept so its NavController is looked up at click time, not at construction.
     */
    public LinkClickListener(int kind, ProfileFragment fragment, MemberData member)
    {
        this.kind = kind;
        this.fragment = fragment;
        this.member = member;
    }
}
