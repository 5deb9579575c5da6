/*
 * Lists wallet transactions with description, amount, date and an up or down arrow. A tap reports
 * the transaction to a TransactionClickListener. The Context needed for the arrow drawables comes
 * from the parent in onCreateViewHolder, so it is set before any bind.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.WalletTransaction;

import com.belsavio.utils.AppUtils;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionHolder> {

    Context context;
    private final TransactionClickListener listener;
    private List<WalletTransaction> transactions;

    public TransactionAdapter(List<WalletTransaction> transactions, TransactionClickListener listener){
        this.transactions = transactions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(TransactionHolder holder, int position) {
        holder.bindTransaction(transactions.get(position), listener);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.item_transaction,parent,false);
        return new TransactionHolder(listItem);
    }

    public class TransactionHolder extends RecyclerView.ViewHolder {
        TextView type;
        TextView amount;
        TextView date;
        ImageView arrow;

        TransactionHolder(View pItemView) {
            super(pItemView);

            type = pItemView.findViewById(R.id.tvTransactionType);
            amount = pItemView.findViewById(R.id.tvAmount);
            date = pItemView.findViewById(R.id.tvDate);
            arrow = pItemView.findViewById(R.id.ivArrow);
        }


        public void bindTransaction (final WalletTransaction transaction, final TransactionClickListener listener) {

            // Joining with "" turns each value into a CharSequence, so setText never picks its int
            // resource-ID overload, whatever type the getter returns.
            type.setText("" + transaction.getDescription());
            amount.setText("" + transaction.getAmount());

            // A type of "added" in any letter case gets the upward arrow. Every other type,
            // including unknown ones, gets the downward arrow. getType must be non-null.
            arrow.setImageDrawable(transaction.getType().equalsIgnoreCase("added")?context.getResources().getDrawable(R.drawable.ic_arrow_upward)
                        : context.getResources().getDrawable(R.drawable.ic_arrow_downward));
            // The date text comes from AppUtils.formatDateTime, applied to the raw value.
            date.setText(AppUtils.formatDateTime(transaction.getDateTime()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the transaction captured at this bind, so a recycled
                    // row reports its current transaction.
                    listener.onTransactionSelected(transaction );
                }
            });
        }
    }

    public interface TransactionClickListener{
        void onTransactionSelected(WalletTransaction transaction);
    }
}
