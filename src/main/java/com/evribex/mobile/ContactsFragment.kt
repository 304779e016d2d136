/*
 * Fragment that only inflates fragment_contacts and has no behaviour of its own.
 */
package com.evribex.mobile

import androidx.fragment.app.Fragment

class ContactsFragment : Fragment(R.layout.fragment_contacts)
