package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

/**
 * The "more" grids and the package screen draw their products with the same cards as the episode
 * strips: a tap keeps the product in DataLoader and opens its detail screen.
 */
typealias BookMoreAdapter = BookEpisodeAdapter.MediaBookHolder
typealias GameMoreAdapter = GameEpisodeAdapter.MediaMusicHolder
typealias MusicMoreAdapter = MusicEpisodeAdapter.MediaMusicHolder
typealias VideoMoreAdapter = VideoEpisodeAdapter.MediaVideoHolder
