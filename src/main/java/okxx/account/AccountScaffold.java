/*
 * Abstract StyledViewGroup base for account screens whose four part accessors each return null
 * here, so any accessor a subclass leaves alone gives callers null for that part.
 */
package okxx.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import okxx.view.StyledViewGroup;

public abstract class AccountScaffold extends StyledViewGroup {
    public AccountScaffold(Context context) {
        super(context);
    }

    public RecyclerView getHeaderRecycler() {
        return null;
    }

    public RebateBalanceView getLogoBar() {
        return null;
    }

    public AccountView getInfoView() {
        return null;
    }

    public RecyclerView getContentRecycler() {
        return null;
    }
}
