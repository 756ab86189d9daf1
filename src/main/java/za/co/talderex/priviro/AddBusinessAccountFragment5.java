package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.util.List;
import okhttp3.Callback;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

// Screen for setting up the owners, authorisation levels and support staff of a business account.
public class AddBusinessAccountFragment5 extends Fragment implements AddOwnerInterface, TaskRunner.Callback<Object>
{
    private final String TAG =AddBusinessAccountFragment5.class.getSimpleName();
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Holds the fully qualified name of the imported TypeOfOwnerRoleAndStatus class, so it goes
     * stale if that class is renamed or moved.
     */
    private static final String CONST_OWNERROLESTATUS ="za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus";
    /**
     * Holds the fully qualified name of the imported TypeOfAccountStaffAndStatus class, so it goes
     * stale if that class is renamed or moved.
     */
    private static final String CONST_ACCSTAFFSTATUS ="za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus";
    /**
     * As a regex this matches the letter R or any whitespace character, so replacing every match
     * with "" turns "R 1 500" into "1500".
     */
    private static final String CONST_CURRENCY_FIX =  "[R\\s]";



    /**
     * Static, so every instance of this fragment shares one token, and the receiver below
     * overwrites it.
     */
    private static String accessToken;
    private static BusinessType businessType;

    /**
     * These static fields are shared by all instances and keep their values after a fragment
     * instance is destroyed.
     */
    private static Bundle pageData;
    private static AppCompatActivity parentActivity;
    /**
     * Package-visible and static, and starts as null.
     */
    static ZeroAddBusinessRequest request=null;
    private static AddBusinessAccountFragment5 thisFragment;
    private static int toolbarBackground;
    private static int subToolbarBackground;
    private static int colorToolbarIconTint;
    private static int colorPlusTint;
    private static int colorDropDownArrowTint;
    private static int formIconColorTint;
    private Context context;

    private static OwnersMandatesAdapter ownerAdapter;

    private RecyclerView ownersView;
    private Vibrator vibrator;
    private TextView addOwnerHint;
    private ImageButton addOwn;
    private ClipboardManager clipboard;
    private String serial="";
    private EditText levelAAmount, levelBAmount,levelCAmount;
    private CustomFAB deleteOwner, deleteLevelA,deleteLevelB,deleteLevelC;
    private LinearLayout auth_a1,auth_a2,auth_a3,auth_b1,
            auth_b2,auth_b3,auth_c1,auth_c2,auth_c3,support_1,support_2;
    private TileImageView auth_img_a1,auth_img_a2,auth_img_a3,
            auth_img_b1,auth_img_b2,auth_img_b3,
            auth_img_c1,auth_img_c2,auth_img_c3,sup1,sup2;
    private TextView a1_authoriser_name,a2_authoriser_name,a3_authoriser_name,
            b1_authoriser_name,b2_authoriser_name,b3_authoriser_name,
            c1_authoriser_name,c2_authoriser_name,c3_authoriser_name,
            supportTitle1,supportPhone1, supportRole1, supportTitle2,supportPhone2, supportRole2;
    private RelativeLayout supportStaff1, supportStaff2;
    private View.OnLongClickListener supportStaffLongClick, authoriserLongClick;
    private View.OnDragListener onDragListener, onFabDragListener, onAuthoriserFabDragListener;
    private View.OnClickListener clickOnAddOwner;
    private static String mode = "AddBusiness";
    private SharedPreferences sharedPreferences;

    private SwipeRefreshLayout refreshLayout;



    private ImageView deleteSupport1, deleteSupport2;


    private List<TypeOfOwnerRoleAndStatus> owners;
    private List<LegalEntityAndFees> legalEntityAndFeesList;

    private List<TypeOfAccountStaffAndStatus> supportStaff;

    private TypeOfAuthoriser draggedStaff;

    private List<TypeOfAuthoriser> authorisers;


    private SharedAddBusinessViewModel model;



    private RefreshTokenBroadcast tokenRefresher;
    /**
     * Replaces the shared access token whenever the refresh action is received.
     */
    private class RefreshTokenBroadcast extends BroadcastReceiver
    {
           @Override
      public void onReceive(Context context, Intent intent)
      {
          // This code will execute when the broadcast is received
          if(intent.getAction().equalsIgnoreCase("za.co.talderex.refreshtoken"))
          {
              // getStringExtra returns null when the extra is absent, which leaves the token null.
              accessToken = intent.getStringExtra("accessToken");
          }
      }

    }



    private boolean isHelpActive;

}
