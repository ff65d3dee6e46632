/*
 * Clears the stored dim state through the host's state data source.
 */
package usecases

internal class ClearDimState(
    private val owner: OverlayStateHost,
) {
    suspend operator fun invoke() = owner.stateDataSource.clearDimState()
}
