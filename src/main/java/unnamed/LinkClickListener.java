package unnamed;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.obveren.attendance.self.ui.profile.ProfileFragment;

import app.network.ApiProvider;
import app.profile.nav.ProfileFragmentDirections;
import attendance.model.MemberData;

public final class LinkClickListener implements android.view.View.OnClickListener
{
    // Selects which of the member's links is opened.
    public final int kind;
    public final Object fragment;
    public final Object link;

    @Override
    public final void onClick(View view)
    {
        // Kind 0 opens the photo link and kind 1 opens the attendance link; any other kind throws.
        if(kind != 0)
        {
            if(kind != 1)
                throw null;
            NavController controller = NavHostFragment.findNavController((ProfileFragment)fragment);
            ProfileFragmentDirections.Companion companion = ProfileFragmentDirections.Companion;
            ApiProvider apiprovider = ApiProvider.INSTANCE;
            // The member's attendance path is appended to the image host, and the member name is
            // passed with the full-screen action.
            controller.navigate(companion.actionGlobalFullscreenAction(apiprovider.getBASE_URL() + ((MemberData)link).getAttendanceUrl(), ((MemberData)link).getName()));
        } else
        {
            NavController controller = NavHostFragment.findNavController((ProfileFragment)fragment);
            ProfileFragmentDirections.Companion companion = ProfileFragmentDirections.Companion;
            ApiProvider apiprovider1 = ApiProvider.INSTANCE;
            controller.navigate(companion.actionGlobalFullscreenAction(apiprovider1.getBASE_URL() + ((MemberData)link).getPhotoUrl(), ((MemberData)link).getName()));
        }
    }

    /**
     * obj must be a ProfileFragment and obj1 a MemberData, because onClick casts both.
     */
    public LinkClickListener(int i, Object obj, Object obj1)
    {
        kind = i;
        fragment = obj;
        link = obj1;
    }
}
