/*
 * Concrete dialog that wires up the base QR fragment. A builder stores the Echeque in the
 * arguments bundle, and onCreate reads it back and obtains the helper. Once the view is created, a
 * notifier calls onViewChanged, which looks up the image view, attaches the tap-to-dismiss
 * listener and triggers the QR rendering. Because arguments survive fragment recreation, the
 * Echeque is restored on every onCreate. View references are dropped in onDestroyView and set
 * again the next time the view is created.
 */
package com.sl.orderclient.myecheques;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sl.orderclient.R;
import com.sl.orderclient.models.Echeque;
import com.sl.orderclient.utils.EchequeHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QRCodeDialogFragment_
        extends QRCodeDialogFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String ECHEQUE_ARG = "echeque";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier is current only while init_ registers the listener on it;
        // afterwards the previous one is restored so other components register elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView or after onDestroyView, when no content view is held.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the superclass supplies no view, the dialog layout is inflated without attaching it
        // to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.myecheque_qrcode_dialog_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these keeps the fragment from holding on to the destroyed view hierarchy.
        contentView_ = null;
        qrcodeImageView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Passes this fragment as the bean holder, whose beans_ map is exposed through getBean and
        // putBean.
        echequeHelper = EchequeHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which has to run after the view exists because it looks up the
        // image view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Returns null for a class that was never put.
     */
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Runs after onCreate has set echeque and echequeHelper, which onAfterViews needs to build the
     * QR content.
     */
    public void onViewChanged(HasViews hasViews) {
        qrcodeImageView = ((ImageView) hasViews.internalFindViewById(R.id.myecheque_qrcode_dialog_fragment_image_view));
        if (qrcodeImageView!= null) {
            qrcodeImageView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onClickImageView();
                }
            });
        }
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(ECHEQUE_ARG)) {
                // When the key is absent the field is left unchanged.
                echeque = ((Echeque) args.getSerializable(ECHEQUE_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<QRCodeDialogFragment_.FragmentBuilder_, QRCodeDialogFragment>
    {


        @Override
        public QRCodeDialogFragment build() {
            QRCodeDialogFragment_ fragment_ = new QRCodeDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the Echeque as a Serializable under ECHEQUE_ARG, the same key
         * injectFragmentArguments_ reads back.
         */
        public QRCodeDialogFragment_.FragmentBuilder_ echeque(Echeque echeque) {
            args.putSerializable(ECHEQUE_ARG, echeque);
            return this;
        }

    }

}
