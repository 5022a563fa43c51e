/*
 * Keeps up to a fixed number of keyed values in memory and evicts the least recently used ones
 * when the slot count or a memory budget is exceeded. When a slot directory is given, it also
 * writes each value to a file in that directory. Callers take a slot through one of the aquire
 * methods, use its value and hand it back with releaseSlot; a semaphore with one permit per slot
 * blocks further callers while every permit is held. Slots are indexed by key hash code. On first
 * use the directory is scanned, and the files that remain become empty placeholders that are read
 * back only when looked up. Subclasses supply the discard, shrink, recycle and memory-measure
 * hooks, while a CacheValueFactory creates or reuses values.
 */
package com.syteria.reader.common.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Cache<T> {
    protected final String mCacheName;
    protected final int mCapacity;
    protected final File mSlotDir;
    protected final String mSlotPrefix;
    private static final String CACHE_SLOT_SUFFIX = ".slot";
    /**
     * One permit per slot. Each successful acquire keeps its permit until releaseSlot, so at most
     * mCapacity slots can be held at once and the next caller blocks.
     */
    private final Semaphore mSlotAcquireable;
    /**
     * Access-ordered map keyed by CacheKey.hashCode(). Calls to get and put move an entry to the
     * end, so iteration starts at the least recently used slot, which is the order every eviction
     * loop walks.
     */
    private final LinkedHashMap<Integer,CacheSlot<T>> mSlotMap = new LinkedHashMap<Integer,CacheSlot<T>>(0, 0.75f, true);
    /**
     * Counts map entries, including discarded slots and unloaded placeholders, not only live
     * values.
     */
    private int mUsedSlotCount = 0;
    /**
     * Sum of memUsage over values that were created or loaded from disk, minus those recycled, in
     * whatever units the subclass's memUsage returns.
     */
    private int mMemUsage = 0;
    /**
     * With this default, eviction is driven by slot count alone until setMemLimit lowers it.
     */
    private int mMemLimit = Integer.MAX_VALUE;
    /**
     * Volatile so the unlocked first check in ensureCacheInitialized sees a write made under the
     * lock by another thread.
     */
    private volatile boolean mCacheInitialized = false;

    public Cache(String cacheName, int capacity, File slotDir) {
        assert capacity > 0;

        mCacheName = cacheName;
        mCapacity = capacity;
        mSlotDir = slotDir;
        // Slot files are named prefix + key hash + .slot; for example, a cache named pages and a
        // hash of -42 give pages.-42.slot.
        mSlotPrefix = cacheName + ".";
        mSlotAcquireable = new Semaphore(mCapacity);
    }

    /**
     * Runs once, lazily, from the first call that touches slots. It scans the slot directory and
     * turns the files that remain into placeholder entries with a null key and value, which
     * findCacheSlot and addCacheSlot load on demand.
     */
    private void ensureCacheInitialized() {
        if (mCacheInitialized == false) {
            synchronized (this) {
                if (mCacheInitialized == false) {
                    mCacheInitialized = true;

                    if (mSlotDir != null && !mSlotDir.exists()) {
                        mSlotDir.mkdirs();
                    }
                    if (mSlotDir != null) {
                        try {
                            File[] slotFiles = mSlotDir.listFiles(
                                new FilenameFilter() {
                                    private final Pattern mSlotPattern = Pattern.compile(
                                            mCacheName+"\\..*\\" + CACHE_SLOT_SUFFIX);
                                    public boolean accept(File dir, String filename) {
                                        Matcher m = mSlotPattern.matcher(filename);
                                        return m.matches();
                                    }
                                });
                            // listFiles returns null when the directory can't be read; an empty
                            // array lets the rest run as if no files exist.
                            if (slotFiles == null) {
                                slotFiles = new File[0];
                            }

                            // Each timestamp is read once, so the comparator sees stable values
                            // even if a file changes while the sort runs.
                            final HashMap<File,Long> lastModifiedMap = new HashMap<File,Long>();
                            for (File slotFile : slotFiles) {
                                lastModifiedMap.put(slotFile, slotFile.lastModified());
                            }

                            // Oldest slot files first.
                            Arrays.sort(slotFiles, new Comparator<File>() {
                                public int compare(File lhs, File rhs) {
                                    long d1 = lastModifiedMap.get(lhs);
                                    long d2 = lastModifiedMap.get(rhs);
                                    return (d1 == d2) ? 0 : ((d1 > d2) ? 1 : -1);
                                }
                            });

                            // Only the newest mCapacity files are kept. With 12 files and a
                            // capacity of 10, indexes 0 and 1 (the two oldest) are deleted and the
                            // rest are registered oldest first, so map order matches file age.
                            for (int i = 0; i < slotFiles.length; ++i) {
                                File slotFile = slotFiles[i];
                                if (i < slotFiles.length - mCapacity) {
                                    slotFile.delete();
                                    continue;
                                }
                                try {
                                    String fileName = slotFile.getName();
                                    // Strips the prefix and suffix to leave the hash text. A name
                                    // whose middle isn't an integer makes valueOf throw; that file
                                    // is skipped and left in place.
                                    String keyHash = fileName.substring(mSlotPrefix.length(), fileName.length() - CACHE_SLOT_SUFFIX.length());
                                    int keyHashCode = Integer.valueOf(keyHash);
                                    mSlotMap.put(keyHashCode, new CacheSlot<T>(null, null));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Placeholders count as used slots even though nothing is loaded yet.
                        mUsedSlotCount = mSlotMap.size();
                    }
                }
            }
        }
    }

    public synchronized int getUsedSlotCount() {
        return mUsedSlotCount;
    }

    public synchronized int getMemUsage() {
        return mMemUsage;
    }

    public synchronized int getMemLimit() {
        return mMemLimit;
    }

    public synchronized void setMemLimit(int memLimit) {
        mMemLimit = memLimit;
    }

    /**
     * Drops any unacquired slot for the key, then builds a fresh value. Returns null when another
     * holder has the key's slot, or when no slot or value could be made; in either case the permit
     * is given back at once.
     */
    public CacheSlot<T> aquireNewSlot(CacheKey slotKey, CacheValueFactory<T> valFactory, Object... newParams) {
        ensureCacheInitialized();
        // Blocks before taking the lock, so a waiting thread doesn't keep releaseSlot, which needs
        // the lock, from returning a permit.
        mSlotAcquireable.acquireUninterruptibly();
        synchronized (this) {
            discardSlot(slotKey);
            // After discardSlot, any live slot found here must be held by someone else, because
            // discardSlot marks every unheld one as discarded.
            CacheSlot<T> slot = findCacheSlot(slotKey, false);
            if (slot != null) {
                assert(!slot.mIsDiscarded);
                assert(slot.mIsAcquired);
                mSlotAcquireable.release();
                return null;
            } else {
                slot = addCacheSlot(slotKey, valFactory, newParams);
                if (slot == null) {
                    mSlotAcquireable.release();
                } else {
                    assert(!slot.mIsAcquired && !slot.mIsDiscarded);
                    slot.mIsAcquired = true;
                }
                return slot;
            }
        }
    }

    /**
     * Hands out an existing, unacquired slot for the key, loading a placeholder first if needed.
     * Returns null on a miss or when the slot is held, and never creates a value.
     */
    public CacheSlot<T> aquireCachedSlot(CacheKey slotKey) {
        ensureCacheInitialized();
        mSlotAcquireable.acquireUninterruptibly();
        synchronized (this) {
            CacheSlot<T> slot = findCacheSlot(slotKey, false);
            if (slot == null) {
                mSlotAcquireable.release();
                return null;
            } else {
                assert(!slot.mIsDiscarded);
                if (!slot.mIsAcquired) {
                    slot.mIsAcquired = true;
                    return slot;
                } else {
                    mSlotAcquireable.release();
                    return null;
                }
            }
        }
    }

    /**
     * An unheld existing slot is returned as is, and a missing one is built through addCacheSlot;
     * a held slot still yields null.
     */
    public CacheSlot<T> aquireCachedOrNewSlot(CacheKey slotKey, CacheValueFactory<T> valFactory, Object... newParams) {
        ensureCacheInitialized();
        mSlotAcquireable.acquireUninterruptibly();
        synchronized (this) {
            CacheSlot<T> slot = findCacheSlot(slotKey, false);
            if (slot == null) {
                slot = addCacheSlot(slotKey, valFactory, newParams);
                if (slot == null) {
                    mSlotAcquireable.release();
                } else {
                    assert(!slot.mIsAcquired && !slot.mIsDiscarded);
                    slot.mIsAcquired = true;
                }
                return slot;
            } else {
                assert(!slot.mIsDiscarded);
                if (!slot.mIsAcquired) {
                    slot.mIsAcquired = true;
                    return slot;
                } else {
                    mSlotAcquireable.release();
                    return null;
                }
            }
        }
    }

    /**
     * Only an unacquired slot is discarded: its subclass hook runs, its file is deleted and it is
     * marked discarded. The entry stays in the map, so addCacheSlot can later reuse the slot, and
     * its value too if the recycler kept it.
     */
    public synchronized void discardSlot(CacheKey slotKey) {
        ensureCacheInitialized();
        CacheSlot<T> slot = findCacheSlot(slotKey, false);
        if (slot != null && !slot.mIsAcquired) {
            assert(!slot.mIsDiscarded);
            discardCacheSlot(slot, false);
            assert(mUsedSlotCount >= 0 && mUsedSlotCount <= mCapacity);
        }
    }

    /**
     * The slot stays in the map and can be found again; only the held flag is cleared and the
     * permit returned.
     */
    public synchronized void releaseSlot(CacheSlot<T> cacheSlot) {
        assert(cacheSlot != null);
        assert(cacheSlot.mIsAcquired);
        ensureCacheInitialized();
        cacheSlot.mIsAcquired = false;
        mSlotAcquireable.release();
    }

    /**
     * Uses the current memory limit as the memory bound.
     */
    public synchronized int shrinkSlot(int maxUsedSlots) {
        ensureCacheInitialized();
        return shrinkSlot(maxUsedSlots, mMemLimit);
    }

    /**
     * Evicts from the least recently used end until both the slot count and memory usage are
     * within the limits, or no unacquired slot is left.
     */
    public synchronized int shrinkSlot(int maxUsedSlots, int maxMemUsage) {
        ensureCacheInitialized();
        Iterator<Map.Entry<Integer,CacheSlot<T>>> iter = mSlotMap.entrySet().iterator();
        // Acquired slots are skipped and stay, so the loop can end above the limits when the
        // iterator runs out; the returned count shows how far it got.
        while (mUsedSlotCount > maxUsedSlots || mMemUsage > maxMemUsage) {
            if (!iter.hasNext()) {
                break;
            }
            Map.Entry<Integer,CacheSlot<T>> toEvict = iter.next();
            CacheSlot<T> slot = toEvict.getValue();
            assert (slot != null);
            if (!slot.mIsAcquired) {
                // Only a loaded, live slot has a value and a file to release; placeholders and
                // discarded slots are just removed from the map.
                if (slot.mKey != null && !slot.mIsDiscarded) {
                    shrinkCacheSlot(slot);
                }
                iter.remove();
                mUsedSlotCount--;
                assert(mUsedSlotCount >= 0 && mUsedSlotCount < mCapacity);
            }
        }
        return mUsedSlotCount;
    }

    public synchronized boolean containsSlot(Cache.CacheKey slotKey) {
        ensureCacheInitialized();
        CacheSlot<T> slot = findCacheSlot(slotKey, false);
        return slot != null;
    }

    /**
     * Removes every unacquired slot and forces its value to be recycled. Acquired slots stay and
     * keep their count.
     */
    public synchronized void clear() {
        ensureCacheInitialized();
        Iterator<Map.Entry<Integer,CacheSlot<T>>> iter = mSlotMap.entrySet().iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            Map.Entry<Integer,CacheSlot<T>> toEvict = iter.next();
            CacheSlot<T> slot = toEvict.getValue();
            assert (slot != null);
            if (!slot.mIsAcquired) {
                if (slot.mKey != null && !slot.mIsDiscarded) {
                    discardCacheSlot(slot, true);
                }
                iter.remove();
                mUsedSlotCount--;
                assert(mUsedSlotCount >= 0 && mUsedSlotCount < mCapacity);
            }
        }
    }

    /**
     * Picks a slot for the new key in this order: the key's own unheld entry, a new slot while the
     * map has room, the first discarded slot, then the least recently used unheld slot. Returns
     * null if the key's entry is held, if no slot can be taken, or if the factory gives no value.
     */
    protected CacheSlot<T> addCacheSlot(CacheKey newKey, CacheValueFactory<T> valFactory, Object... newParams) {
        assert(Thread.holdsLock(this));
        assert(newKey != null);
        ensureCacheInitialized();

        int newKeyHashCode = newKey.hashCode();
        CacheSlot<T> addedSlot = mSlotMap.get(newKeyHashCode);
        if (addedSlot != null) {
            if (addedSlot.mIsAcquired) {
                return null;
            } else {
                // The entry may be a placeholder. Loading it gives discardCacheSlot a key to name
                // the file with, and adds the value's memory to mMemUsage.
                deserializeCacheSlot(addedSlot, newKeyHashCode);
                if (addedSlot.mValue != null) {
                    discardCacheSlot(addedSlot, false);
                }
                // Removed now and put back under the same hash at the end, after eviction, so
                // shrinkSlot can't pick it.
                mSlotMap.remove(newKeyHashCode);
                mUsedSlotCount--;
            }
        }

        if (addedSlot == null && mSlotMap.size() < mCapacity) {
            addedSlot = new CacheSlot<T>(null, null);
        }
        if (addedSlot == null) {
            for (Iterator<Map.Entry<Integer,CacheSlot<T>>> iter = mSlotMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<Integer,CacheSlot<T>> entry = iter.next();
                CacheSlot<T> slot = entry.getValue();
                assert (slot != null);
                // A discarded slot may still carry a value its recycler kept, which the fill step
                // below tries to reuse.
                if (slot.mIsDiscarded) {
                    addedSlot = slot;
                    iter.remove();
                    mUsedSlotCount--;
                    break;
                }
            }
        }
        if (addedSlot == null) {
            for (Iterator<Map.Entry<Integer,CacheSlot<T>>> iter = mSlotMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<Integer,CacheSlot<T>> entry = iter.next();
                int keyHashCode = entry.getKey();
                CacheSlot<T> slot = entry.getValue();
                assert (slot != null);
                if (!slot.mIsAcquired) {
                    addedSlot = slot;
                    assert(!addedSlot.mIsDiscarded);
                    // Loading first lets shrinkCacheSlot delete this slot's file and release its
                    // value. A placeholder that fails to load is taken as it is.
                    deserializeCacheSlot(slot, keyHashCode);
                    if (addedSlot.mValue != null) {
                        shrinkCacheSlot(addedSlot);
                    }
                    iter.remove();
                    mUsedSlotCount--;
                    break;
                }
            }
        }
        if (addedSlot == null) {
            return null;
        }

        assert(!addedSlot.mIsAcquired);
        int memLimit;
        // A slot with no value gets a new one. A kept value goes to the factory for reuse; only if
        // reuse fails is it force-recycled and replaced.
        if (addedSlot.mValue == null) {
            addedSlot.mKey = newKey;
            addedSlot.mValue = newCacheValue(valFactory, newParams);
        } else {
            addedSlot.mKey = newKey;
            if (!reuseCacheValue(valFactory, addedSlot.mValue, newParams)) {
                recycleCacheValue(addedSlot.mValue, true);
                addedSlot.mValue = newCacheValue(valFactory, newParams);
            }
        }
        addedSlot.mIsDiscarded = false;
        // The slot is already out of the map here, so a factory failure leaves it unused.
        if (addedSlot.mValue == null) {
            return null;
        }
        // Makes room before inserting. With mMemLimit 100 and a new value of 30, unheld slots are
        // evicted from the least recently used end until mMemUsage is at most 70. A value larger
        // than the limit gives 0, which evicts every unheld slot.
        memLimit = mMemLimit - memUsage(addedSlot.mValue);
        if (memLimit < 0) {
            memLimit = 0;
        }
        shrinkSlot(mCapacity, memLimit);
        mSlotMap.put(newKeyHashCode, addedSlot);
        mUsedSlotCount++;
        assert(mUsedSlotCount >= 0 && mUsedSlotCount <= mCapacity);

        // The file is written last, under the key's hash, so a later cache instance on the same
        // directory picks it up during initialization.
        serializeCacheSlot(addedSlot);

        return addedSlot;
    }

    /**
     * Writes the key and then the value with Java serialization, so both must be Serializable.
     * Write errors are printed and swallowed, and the slot stays usable in memory.
     */
    private void serializeCacheSlot(CacheSlot<T> cacheSlot) {
        assert(cacheSlot != null);
        if (mSlotDir != null) {
            assert(cacheSlot.mKey instanceof Serializable);
            assert(cacheSlot.mValue instanceof Serializable);
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                try {
                    fos = new FileOutputStream(getCacheSlotFile(cacheSlot.mKey.hashCode()));
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(cacheSlot.mKey);
                    oos.writeObject(cacheSlot.mValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true when the slot already holds a key or was just read back. Returns false when
     * there is no slot directory or reading fails, which leaves the placeholder empty. Reads the
     * key and then the value, the same order serializeCacheSlot writes them.
     */
    private boolean deserializeCacheSlot(CacheSlot<T> cacheSlot, int slotHash) {
        if (cacheSlot.mKey == null) {
            if (mSlotDir != null) {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    try {
                        fis = new FileInputStream(getCacheSlotFile(slotHash));
                        ois = new ObjectInputStream(fis);
                        CacheKey key = (CacheKey)ois.readObject();
                        T value = (T)ois.readObject();
                        cacheSlot.mKey = key;
                        cacheSlot.mValue = value;
                        if (value != null) {
                            mMemUsage += memUsage(value);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Needs a non-null key, because the file name comes from its hash; a failed delete is ignored.
     */
    private void removeCacheSlotFile(CacheSlot<T> slot) {
        if (mSlotDir != null) {
            try {
                File file = getCacheSlotFile(slot.mKey.hashCode());
                file.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private File getCacheSlotFile(int slotHash) {
        return new File(mSlotDir, mSlotPrefix+slotHash+CACHE_SLOT_SUFFIX);
    }

    /**
     * Looking up the hash also marks the entry as recently used, since the map is access-ordered.
     * Returns null for a slot that can't be loaded, one whose stored key isn't suitable for the
     * requested key (two keys sharing a hash), or a discarded one when includesDiscarded is false.
     */
    protected CacheSlot<T> findCacheSlot(CacheKey slotKey, boolean includesDiscarded) {
        assert(slotKey != null);
        assert(Thread.holdsLock(this));
        ensureCacheInitialized();

        CacheSlot<T> slot = mSlotMap.get(slotKey.hashCode());
        if (slot != null) {
            if (!deserializeCacheSlot(slot, slotKey.hashCode())) {
                return null;
            }
            if (!slot.mKey.isSuitable(slotKey)) {
                return null;
            }
            if (!includesDiscarded && slot.mIsDiscarded) {
                return null;
            }
        }
        return slot;
    }

    /**
     * The eviction path: runs the subclass hook, deletes the file, force-recycles the value and
     * clears it, so the slot holds no value afterwards.
     */
    protected void shrinkCacheSlot(CacheSlot<T> slot) {
        ensureCacheInitialized();
        doShrinkCacheSlot(slot);
        removeCacheSlotFile(slot);
        recycleCacheValue(slot.mValue, true);
        slot.mValue = null;
    }

    /**
     * Unlike shrinking, recycling here is optional. If the subclass declines, the value stays on
     * the slot for later reuse by addCacheSlot.
     */
    protected void discardCacheSlot(CacheSlot<T> slot, boolean forceRecycle) {
        ensureCacheInitialized();
        doDiscardCacheSlot(slot);
        removeCacheSlotFile(slot);
        if (recycleCacheValue(slot.mValue, forceRecycle)) {
            slot.mValue = null;
        }
        slot.mIsDiscarded = true;
    }

    /**
     * Returns null if the factory fails; only a real value is added to mMemUsage.
     */
    protected T newCacheValue(CacheValueFactory<T> valFactory, Object[] newParams) {
        ensureCacheInitialized();
        T val = valFactory.newCacheValue(newParams);
        if (val != null) {
            mMemUsage += memUsage(val);
        }
        return val;
    }

    protected boolean reuseCacheValue(CacheValueFactory<T> valFactory, T oldValue, Object[] newParams) {
        ensureCacheInitialized();
        return valFactory.reuseCacheValue(oldValue, newParams);
    }

    protected boolean recycleCacheValue(T val, boolean forceRecycle) {
        ensureCacheInitialized();
        // Measured before doRecycleCacheValue runs, so the amount subtracted is read from the
        // value as it was before recycling.
        int memUsage = memUsage(val);
        boolean recycle = doRecycleCacheValue(val, forceRecycle);
        if (recycle) {
            mMemUsage -= memUsage;
            assert(mMemLimit >= 0);
        }
        return recycle;
    }

    protected abstract void doDiscardCacheSlot(CacheSlot<T> slot);

    protected abstract void doShrinkCacheSlot(CacheSlot<T> slot);

    /**
     * Returns true if the value was released, and mMemUsage drops only then. With forceRecycle
     * false, the subclass may keep the value.
     */
    protected abstract boolean doRecycleCacheValue(T value, boolean forceRecycle);

    /**
     * Must use the same units as the limit given to setMemLimit.
     */
    protected abstract int memUsage(T value);

    /**
     * Creates or refits values for addCacheSlot; params are the ones passed to the aquire methods.
     */
    public interface CacheValueFactory<T> {
        // return null if failed
        T newCacheValue(Object[] params);

        // return false if failed
        boolean reuseCacheValue(T oldValue, Object[] params);
    }

    // Will be stored in disk.
    public static abstract class CacheKey {
        protected CacheKey() {
        }

        @Override
        public abstract boolean equals(Object e);

        /**
         * The hash is both the slot map key and part of the slot file name, so it must stay the
         * same across cache instances for stored slots to be found again.
         */
        @Override
        public abstract int hashCode();

        /**
         * findCacheSlot uses this to tell a matching key from another key that shares its hash;
         * subclasses may widen it beyond equals.
         */
        public boolean isSuitable(Object other) {
            return equals(other);
        }
    }

    public static class CacheSlot<T> {
        protected CacheKey mKey; // Can be null if this slot is serialized in disk
        protected T mValue; // Can be null if this slot is serialized in disk
        protected boolean mIsDiscarded = false;
        /**
         * Read and written only while the owning cache's lock is held.
         */
        protected boolean mIsAcquired = false;

        protected CacheSlot(CacheKey slotKey, T slotValue) {
            mKey = slotKey;
            mValue = slotValue;
        }

        public CacheKey getKey() {
            return mKey;
        }

        public T getValue() {
            return mValue;
        }
    }
}
