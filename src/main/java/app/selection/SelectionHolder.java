package app.selection;

import java.util.List;

/** Selected items and the host whose listener hears of removals. */
public abstract class SelectionHolder {
    public Host host;
    public List<Integer> items;

    public abstract static class Host {
        public Object listener;
    }
}
