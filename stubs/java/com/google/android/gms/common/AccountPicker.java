// Stand-in for Google Play services' AccountPicker: hands the request to the platform's own account
// chooser (AccountManager.newChooseAccountIntent), which takes the same arguments.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class AccountPicker {

    public static Intent newChooseAccountIntent(Account p_selectedAccount, ArrayList<Account> p_arrAllowableAccounts,
            String[] p_arrAllowableAccountTypes, boolean p_bAlwaysPromptForAccount, String p_strDescriptionOverrideText,
            String p_strAddAccountAuthTokenType, String[] p_arrAddAccountRequiredFeatures, Bundle p_addAccountOptions) {
        return AccountManager.newChooseAccountIntent(p_selectedAccount, p_arrAllowableAccounts, p_arrAllowableAccountTypes,
                p_bAlwaysPromptForAccount, p_strDescriptionOverrideText, p_strAddAccountAuthTokenType,
                p_arrAddAccountRequiredFeatures, p_addAccountOptions);
    }
}
