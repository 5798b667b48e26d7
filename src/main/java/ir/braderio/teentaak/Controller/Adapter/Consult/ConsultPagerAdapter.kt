package ir.braderio.teentaak.Controller.Adapter.Consult

import ir.braderio.teentaak.Controller.Adapter.FragmentTabsAdapter

/** The consultant and course screens page their tabs with FragmentTabsAdapter. */
typealias ConsultPagerAdapter = FragmentTabsAdapter
