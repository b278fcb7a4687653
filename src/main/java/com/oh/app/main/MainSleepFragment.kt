package com.oh.app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.oh.app.R
import com.oh.app.databinding.MainFragmentSleepBinding

/** MainActivity's sleep entry: the sleep-well mini tool (com.oh.minitools.sleepwell.SleepWellView). */
class MainSleepFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MainFragmentSleepBinding(inflater.inflate(R.layout.main_fragment_sleep, container, false) as FrameLayout).root
}
