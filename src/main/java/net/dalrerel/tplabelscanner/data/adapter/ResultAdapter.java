/*
 * Lists the details of one scanned TPLabel as rows in a RecyclerView. The constructor fixes the
 * set of rows once, as string resource IDs in display order. Product and date always come first
 * and producer always comes last, while each other row appears only when its field has a value.
 * Binding switches on the row's resource ID to set the text, the icon and whether the row is
 * enabled, then routes clicks to the ResultActivity along with the row position.
 */
package net.dalrerel.tplabelscanner.data.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import net.dalrerel.tplabelscanner.R;
import net.dalrerel.tplabelscanner.data.entity.PostOffice;
import net.dalrerel.tplabelscanner.data.entity.TPLabel;
import net.dalrerel.tplabelscanner.ui.activity.ResultActivity;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
	private final Context ctx;
	private LayoutInflater inflater;
	/**
	 * Every row gets this same listener; it tells rows apart by the position stored in the view
	 * tag.
	 */
	private ResultActivity onItemClickListener;

	private TPLabel label = null;
	private NumberFormat currencyFormatter = null;
	private DateFormat dateFormatter = null;

	/**
	 * Each entry is a distinct string resource ID, and the same ID serves as the row title, the
	 * switch key in onBindViewHolder and the item ID.
	 */
	private final Vector<Integer> current = new Vector<Integer>();

	public ResultAdapter(Context context, TPLabel etichetta) {
		ctx = context;
		label = etichetta;
		inflater = LayoutInflater.from(ctx);

		// Cost is always formatted as Italian currency, whatever the device locale, while the date
		// uses the default locale with a short date and a medium time.
		currencyFormatter = NumberFormat.getCurrencyInstance(Locale.ITALY);
		dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.MEDIUM);
		// The rows are computed only here, so later changes to the label do not add or remove
		// rows.
		addItems();
	}

	public void setOnItemClickListener(ResultActivity onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private void addItems() {
		current.add(R.string.result_product);
		current.add(R.string.result_date_time);

		if (TextUtils.isEmpty(label.getTracking()) == false)
			current.add(R.string.result_tracking);

		// A cost of zero or less is left out; the workstation number follows the same rule.
		if (label.getCost() > 0)
			current.add(R.string.result_cost);

		if (TextUtils.isEmpty(label.getCapDestinatario()) == false)
			current.add(R.string.result_recipient);

		if (TextUtils.isEmpty(label.getCapMittente()) == false)
			current.add(R.string.result_sender);

		if (TextUtils.isEmpty(label.getFrazionario()) == false)
			current.add(R.string.result_fractional);

		if (label.getPostazionelavoro() > 0)
			current.add(R.string.result_workstation);

		if (TextUtils.isEmpty(label.getRelease()) == false)
			current.add(R.string.result_release);

		current.add(R.string.result_producer);
	}

	@Override
	public int getItemCount() {
		return current.size();
	}

	@Override
	public long getItemId(int position) {
		// Each ID is added at most once, so the item ID stays unique and stable for its row.
		return current.get(position);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		int item = current.get(position);

		viewHolder.nomeDettaglio.setText(item);
		// Holders are recycled, and the cost, date, workstation, release and producer rows disable
		// their view. Re-enabling here stops a reused holder from carrying a disabled state into a
		// clickable row.
		viewHolder.view.setEnabled(true);

		switch (item) {
		case R.string.result_product:
			viewHolder.datiDettaglio.setText(label.getProduct()
				.getProductName());
			viewHolder.icoDettaglio.setImageResource(R.drawable.ic_action_mail);
			break;

		case R.string.result_tracking:
			viewHolder.datiDettaglio.setText(label.getTracking());
			viewHolder.icoDettaglio.setImageResource(R.drawable.ic_action_map);
			break;

		case R.string.result_cost:
			viewHolder.datiDettaglio.setText(currencyFormatter.format(label
					.getCost()));
			viewHolder.icoDettaglio
					.setImageResource(R.drawable.ic_action_creditcard);
			viewHolder.view.setEnabled(false);
			break;

		case R.string.result_recipient:
			// The text is the postal code, plus " town (province)" when the town is known, for
			// example "00100 Roma (RM)"; the sender row below is built the same way.
			StringBuilder destinatario = new StringBuilder(
					label.getCapDestinatario());

			if (label.getPaeseDestinatario() != null) {
				destinatario.append(" ");
				destinatario.append(label.getPaeseDestinatario());
				destinatario.append(" (");
				destinatario.append(label.getProvinciaDestinatario());
				destinatario.append(")");
			}

			viewHolder.datiDettaglio.setText(destinatario.toString());
			viewHolder.icoDettaglio
					.setImageResource(R.drawable.ic_action_process_start);
			break;

		case R.string.result_sender:
			StringBuilder mittente = new StringBuilder(label.getCapMittente());

			if (label.getPaeseMittente() != null) {
				mittente.append(" ");
				mittente.append(label.getPaeseMittente());
				mittente.append(" (");
				mittente.append(label.getProvinciaMittente());
				mittente.append(")");
			}

			viewHolder.datiDettaglio.setText(mittente.toString());
			viewHolder.icoDettaglio
					.setImageResource(R.drawable.ic_action_process_end);
			break;

		case R.string.result_fractional:
			StringBuilder frazionario = new StringBuilder(
					label.getFrazionario());

			// When the post office is known, its description follows the office code after a
			// space.
			if (label.getPostOffice() != null) {
				PostOffice uff = label.getPostOffice();
				
				frazionario.append(" ");
				frazionario.append(uff.getDescrizione());
			}

			viewHolder.datiDettaglio.setText(frazionario.toString());
			viewHolder.icoDettaglio
					.setImageResource(R.drawable.ic_action_stamp);
			break;

		case R.string.result_workstation:
			viewHolder.datiDettaglio.setText(String.valueOf(label
					.getPostazionelavoro()));
			viewHolder.icoDettaglio
					.setImageResource(R.drawable.ic_action_monitor);
			viewHolder.view.setEnabled(false);
			break;

		case R.string.result_date_time:
			viewHolder.datiDettaglio.setText(dateFormatter.format(label
					.getDate()));
			viewHolder.icoDettaglio
					.setImageResource(R.drawable.ic_action_calendar_day);
			viewHolder.view.setEnabled(false);
			break;

		case R.string.result_release:
			viewHolder.datiDettaglio.setText(label.getRelease());
			viewHolder.icoDettaglio
					.setImageResource(R.drawable.ic_action_flags);
			viewHolder.view.setEnabled(false);
			break;

		case R.string.result_producer:
			viewHolder.datiDettaglio.setText(label.getProduttore());
			viewHolder.icoDettaglio.setImageResource(R.drawable.ic_action_lab);
			viewHolder.view.setEnabled(false);
			break;
		// An unknown ID keeps the previous text and icon from the recycled holder.
		default:
			break;
		}

		// The listener reads this position tag to find out which row was clicked.
		viewHolder.view.setTag(position);
		viewHolder.view.setOnClickListener(onItemClickListener);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(R.layout.list_item, parent,
				false));
	}

	/**
	 * Looks up the title text, the data text and the icon once from the list_item layout, and
	 * keeps the root view for its enabled state, tag and click listener.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		private final TextView nomeDettaglio;
		private final TextView datiDettaglio;
		private final ImageView icoDettaglio;
		private final View view;

		public ViewHolder(View itemView) {
			super(itemView);

			nomeDettaglio = itemView
					.findViewById(R.id.TextViewDetailName);
			datiDettaglio = itemView
					.findViewById(R.id.TextViewDetailData);
			icoDettaglio = itemView
					.findViewById(R.id.ImageViewDetailImage);
			view = itemView;
		}
	}
}
