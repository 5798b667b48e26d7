package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter

import ir.braderio.teentaak.Controller.Adapter.FragmentTabsAdapter

/** The product, service, league and camp screens page their tabs with FragmentTabsAdapter. */
typealias TabPagerAdapter = FragmentTabsAdapter
typealias MediaPagerAdapter = FragmentTabsAdapter
