/*
 * Lists the revisits of one mapping and opens the detail screen for a tapped row. The mapping
 * comes from the arguments. onCreateView builds the RecyclerView and adapter, then subscribes to a
 * revisits stream obtained from the injected Data. Each emitted list reaches populateList on the
 * main thread, where it replaces the adapter contents and toggles the empty view; errors are
 * logged and shown as a toast. The data field must be injected through inject before onCreateView
 * runs, because the stream is built from it.
 */
package com.pelvotix.eddmapspro.revisit;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseFragment;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.Revisit;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.util.UiUtils;

import java.util.List;

import javax.inject.Inject;

import icepick.State;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class RevisitsFragment extends BaseFragment implements RevisitsAdapter.Callbacks {
    private static final String TAG = "RevisitsFragment";
    private static final String ARG_MAPPING = "mapping";

    public static RevisitsFragment newInstance(Mapping mapping) {
        RevisitsFragment fragment = new RevisitsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MAPPING, mapping);
        fragment.setArguments(args);
        return fragment;
    }

    RecyclerView listView;
    TextView emptyView;
    private RevisitsAdapter adapter;

    @State
    Mapping mapping;

    @Inject
    Data data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the revisits field across configuration changes while only
        // the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_revisits, container, false);

        listView = view.findViewById(R.id.recycler);
        emptyView = view.findViewById(R.id.empty);

        // A new adapter is created for each view and starts empty until the subscription below
        // delivers a list.
        adapter = new RevisitsAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);

        mapping = getArguments().getParcelable(ARG_MAPPING);
        // Cached and replayed so a retained instance doesn't reload on view recreation
        if (revisits == null) {
            // replay keeps the emitted lists and autoConnect subscribes upstream when the first
            // subscriber arrives, so data.getRevisits is called once per fragment instance.
            revisits = data.getRevisits(mapping).replay().autoConnect();
        }

        loadListFrom(revisits);

        return view;
    }

    private Observable<List<Revisit>> revisits;

    private void loadListFrom(Observable<List<Revisit>> revisits) {
        revisits
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::populateList,
                        this::handleError
                );
    }

    private void populateList(List<Revisit> revisits) {
        adapter.swap(revisits);
        // An empty list shows emptyView; any other list hides it with GONE so that it takes up no
        // space.
        emptyView.setVisibility(revisits.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void handleError(Throwable e) {
        Log.e(TAG, "Unable to load data packages", e);
        UiUtils.showLongToast(getContext(), R.string.error_data_packages);
    }

    @Override
    public void onItemClicked(int position) {
        // The row is looked up in the adapter's current list, the one most recently passed to
        // swap.
        Revisit revisit = adapter.getItem(position);
        startActivity(RevisitViewActivity.newIntent(getContext(), revisit));
    }

    @Override
    protected void inject(ActivityComponent component) {
        component.inject(this);
    }
}
