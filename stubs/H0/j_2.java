// Stand-in for Play Billing's product-details listener (not the real library).
package H0;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.i_2;

import java.util.List;

public interface j_2 {
    void onProductDetailsResponse(f_2 billingResult, List<i_2> productDetailsList);
}
