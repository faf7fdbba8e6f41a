// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.list;

public class SyncList<T> extends AbstractSyncList<T>
{
}
