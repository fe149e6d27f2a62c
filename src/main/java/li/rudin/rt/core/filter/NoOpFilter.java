package li.rudin.rt.core.filter;

import li.rudin.rt.api.filter.RTFilter;

/**
 * A filter that accepts every message.
 */
public class NoOpFilter implements RTFilter {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(String type, Object data) {
        // Ignores type and data, so no message is ever held back.
        return true;
    }
}
