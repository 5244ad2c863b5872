/*
 * Shows a panel of cursor buttons and forwards every press to the hosting Activity through
 * CursorFragmentListener, so the fragment holds no cursor state of its own. onAttach picks up the
 * listener, onCreateView inflates fragment_cursor, and onViewCreated wires each button to one
 * interface method. The six direction and size buttons report both a tap and a long press to
 * separate methods, while the turn, set and cancel buttons report only taps.
 */
package com.miririo.marble.simplemapcreator

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

/**
 * A simple [Fragment] subclass.
 */
class CursorFragment : Fragment() {

    /**
     * Host that receives the button events; it stays null when the attaching context does not
     * implement the interface, and every handler calls it through ?. so presses are then dropped
     * without effect.
     */
    private var mListener: CursorFragmentListener? = null

    /**
     * Implemented by the host Activity; each method maps to one button, and the Long variants fire
     * on a long press and exist only for the six buttons that take one.
     */
    interface CursorFragmentListener {
        fun cursorUpButtonAction()
        fun cursorDownButtonAction()
        fun cursorLeftButtonAction()
        fun cursorRightButtonAction()
        fun cursorLittleButtonAction()
        fun cursorBicButtonAction()
        fun cursorTurn1ButtonAction()
        fun cursorTurn2ButtonAction()
        fun cursorUpLongButtonAction()
        fun cursorDownLongButtonAction()
        fun cursorLeftLongButtonAction()
        fun cursorRightLongButtonAction()
        fun cursorLittleLongButtonAction()
        fun cursorBicLongButtonAction()
        fun cursorSetButtonAction()
        fun cursorCancelButtonAction()
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // For a fragment the attaching Context is its Activity, so a host that does not implement
        // the interface leaves mListener null instead of causing a cast failure.
        if (context is CursorFragmentListener) {
            mListener = context
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here as well would hand the manager a view that already has a
        // parent.
        return inflater.inflate(R.layout.fragment_cursor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are set here because the view tree is complete by now; each id is looked up
        // twice, once for the click listener and once for the long-click listener.
        view.findViewById<ImageButton>(R.id.cursorUpButton)
            .setOnClickListener { mListener?.cursorUpButtonAction() }
        view.findViewById<ImageButton>(R.id.cursorUpButton)
            .setOnLongClickListener {
                mListener?.cursorUpLongButtonAction()
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // ordinary click when the finger lifts, and both cursorUpLongButtonAction and
                // cursorUpButtonAction run.
                false
            }

        view.findViewById<ImageButton>(R.id.cursorLeftButton)
            .setOnClickListener { mListener?.cursorLeftButtonAction() }
        view.findViewById<ImageButton>(R.id.cursorLeftButton)
            .setOnLongClickListener {
                mListener?.cursorLeftLongButtonAction()
                false
            }

        view.findViewById<ImageButton>(R.id.cursorRightButton)
            .setOnClickListener { mListener?.cursorRightButtonAction() }
        view.findViewById<ImageButton>(R.id.cursorRightButton)
            .setOnLongClickListener {
                mListener?.cursorRightLongButtonAction()
                false
            }

        view.findViewById<ImageButton>(R.id.cursorDownButton)
            .setOnClickListener { mListener?.cursorDownButtonAction() }
        view.findViewById<ImageButton>(R.id.cursorDownButton)
            .setOnLongClickListener {
                mListener?.cursorDownLongButtonAction()
                false
            }

        view.findViewById<ImageButton>(R.id.cursorLittleButton)
            .setOnClickListener { mListener?.cursorLittleButtonAction() }
        view.findViewById<ImageButton>(R.id.cursorLittleButton)
            .setOnLongClickListener {
                mListener?.cursorLittleLongButtonAction()
                false
            }

        view.findViewById<ImageButton>(R.id.cursorBicButton)
            .setOnClickListener { mListener?.cursorBicButtonAction() }
        view.findViewById<ImageButton>(R.id.cursorBicButton)
            .setOnLongClickListener {
                mListener?.cursorBicLongButtonAction()
                false
            }

        // The two turn buttons, like set and cancel below, get no long-click listener, so holding
        // them produces only the normal click.
        view.findViewById<ImageButton>(R.id.cursorTurn1Button)
            .setOnClickListener { mListener?.cursorTurn1ButtonAction() }
        view.findViewById<ImageButton>(R.id.cursorTurn2Button)
            .setOnClickListener { mListener?.cursorTurn2ButtonAction() }

        view.findViewById<ImageButton>(R.id.cursorSetButton)
            .setOnClickListener { mListener?.cursorSetButtonAction() }
        view.findViewById<ImageButton>(R.id.cursorCancelButton)
            .setOnClickListener { mListener?.cursorCancelButtonAction() }
    }


}
