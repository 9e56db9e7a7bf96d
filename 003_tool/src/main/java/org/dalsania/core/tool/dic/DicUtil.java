/*
 * Caches dictionary data by code in static concurrent maps and answers lookups from them. The
 * cached forms are tree lists with their labels and score trees, exact value/label maps, and an
 * FST over label#value keys for label prefix search. Each cache loads lazily through
 * computeIfAbsent on first use. It loads from a given IDicSupplier or function when an init method
 * registered one, and from the static dicService otherwise, so the constructor or resetDicService
 * must run before any default load. refresh drops a code from every cache holding it and reloads
 * it at once, while refreshCache only publishes an update event for this cache name.
 */
package org.dalsania.core.tool.dic;

import cn.hutool.core.text.csv.CsvData;
import cn.hutool.core.text.csv.CsvReadConfig;
import cn.hutool.core.text.csv.CsvRow;
import cn.hutool.core.text.csv.CsvUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.util.IntsRef;
import org.apache.lucene.util.IntsRefBuilder;
import org.apache.lucene.util.fst.BytesRefFSTEnum;
import org.apache.lucene.util.fst.FST;
import org.apache.lucene.util.fst.FSTCompiler;
import org.apache.lucene.util.fst.IntsRefFSTEnum;
import org.apache.lucene.util.fst.PositiveIntOutputs;
import org.apache.lucene.util.fst.Util;
import org.springframework.stereotype.Component;
import org.dalsania.core.tool.redis.LocalCacheHolder;
import org.dalsania.core.tool.redis.RedisStreamUtil;

/**
 * 静态字典值工具
 *
 * @see IDicService
 */
@Slf4j
@Component
public class DicUtil implements LocalCacheHolder {

    /**
     * Shared by every static loader. It stays null until an instance is constructed or
     * resetDicService is called, and default loads dereference it.
     */
    private static IDicService dicService;

    public DicUtil(IDicService dicService) {
        DicUtil.dicService = dicService;
    }

    /**
     * Affects only later loads; entries already cached keep the data they were built from until
     * refreshed.
     */
    public static void resetDicService(IDicService service) {
        dicService = service;
    }

    public static final String CACHE_NAME = "LOCAL_DIC_CACHE";

    /**
     * Returns CACHE_NAME, the same name refreshCache publishes its events under.
     */
    @Override
    public String cacheName() {
        return CACHE_NAME;
    }

    /**
     * Value and version are not read. Each cache already holding the key has its entry removed and
     * reloaded at once through getDicKV, getDicFST or getTrees, so KV and FST reloads go to
     * dicService even if the entry was first built from a supplier. Labels and scales are derived
     * from the tree list, so they are dropped with it. Labels rebuild on the next getLabels call,
     * while scales are rebuilt here only if they were cached.
     */
    @Override
    public void refresh(String key, Object value, long version) {
        if (KV_DICS.containsKey(key)) {
            KV_DICS.remove(key);
            KVHolder holder = getDicKV(key);
            log.warn("KV字典刷新：{}={}", key, holder.getClass().getName() + '@' + Integer.toHexString(holder.hashCode()));
        }
        if (FST_DICS.containsKey(key)) {
            FST_DICS.remove(key);
            FSTHolder fstHolder = DicUtil.getDicFST(key);
            log.warn("FST字典刷新：{}={}", key, fstHolder.getClass().getName() + '@' + Integer.toHexString(fstHolder.hashCode()));
        }
        if (TREE_DICS.containsKey(key)) {
            TREE_DICS.remove(key);
            DIC_LABELS.remove(key);
            List<TreeDicItem> items = getTrees(key);
            log.warn("树形字典刷新：{}={}", key, items.getClass().getName() + '@' + Integer.toHexString(items.hashCode()));
            if (SCALES.containsKey(key)) {
                SCALES.remove(key);
                List<ScaleItem> scales = getScales(key);
                log.warn("评分字典刷新：{}={}", key, scales.getClass().getName() + '@' + Integer.toHexString(scales.hashCode()));
            }
        }
    }

    @Override
    public void evict(String key) {
    }

    /**
     * Publishes an update event carrying this cache's name, the code and the current time in
     * millis as its version; no local cache is touched here.
     */
    public static void refreshCache(String code) {
        RedisStreamUtil.publishUpdateEvent(CACHE_NAME, code, System.currentTimeMillis());
    }

    /**
     * <b>映射字典项（value-&gt;item）</b>
     *
     * @see KVHolder
     */
    private static final Map<String, KVHolder> KV_DICS = new ConcurrentHashMap<>(16);

    /**
     * <b>树形字典数据（字典编码-&gt;字典列表）</b>
     */
    private static final Map<String, List<TreeDicItem>> TREE_DICS = new ConcurrentHashMap<>(64);

    /**
     * <b>全量字典标签值（字典编码-&gt;标签列表）</b>
     */
    private static final Map<String, List<String>> DIC_LABELS = new ConcurrentHashMap<>(64);

    /**
     * <b>字典正向检索（字典编码-&gt;字典对象）</b>
     *
     * @see FSTHolder
     */
    private static final Map<String, FSTHolder> FST_DICS = new ConcurrentHashMap<>(16);

    /**
     * <b>评分字典数据（字典编码-&gt;评估字典列表）</b>
     */
    private static final Map<String, List<ScaleItem>> SCALES = new ConcurrentHashMap<>(16);

    /**
     * <h2>获取字典的树形数据（可能为缓存数据），不存在默认加载远程字典</h2>
     *
     * @param code 字典编码
     * @return 树形字典列表
     * @see IDicService
     */
    public static List<TreeDicItem> getTrees(String code) {
        // Loads from dicService on the first use of a code and caches the list as returned, so
        // later calls return that same list until refresh removes it.
        return TREE_DICS.computeIfAbsent(code, k -> dicService.findAllByCode(k));
    }

    /**
     * The function runs only when the code is absent; if the code is already cached, the function
     * is ignored and the cached list is returned.
     */
    public static List<TreeDicItem> getTrees(String code, Function<String, List<TreeDicItem>> func) {
        return TREE_DICS.computeIfAbsent(code, func);
    }

    /**
     * <h2>获取字典的评分树形数据（可能为缓存数据）</h2>
     *
     * @param code 字典编码
     * @return 评分字典列表
     * @see ScaleUtil
     * @see #initDicTREE(String, List)
     * @see #getTrees(String)
     * @see #getScales(String)
     * @see #SCALES
     */
    public static List<ScaleItem> getScales(String code) {
        // Maps each top-level tree item through ScaleItem.of, which converts children recursively,
        // and loads the tree first if needed. The result is cached apart from the tree, so it only
        // follows a tree reload when refresh removes it too.
        return SCALES.computeIfAbsent(code, k -> getTrees(k).stream().map(ScaleItem::of).toList());
    }

    /**
     * <h2>初始化字典的树形数据，已存在的缓存数据不会被覆盖</h2>
     *
     * @param code 字典编码
     */
    public static void initDicTREE(String code, List<TreeDicItem> items) {
        // The given list is stored as is, and only when the code has no tree yet; a later call
        // with other items is ignored.
        TREE_DICS.computeIfAbsent(code, k -> items);
    }

    /**
     * Builds from the supplier only if the code has no FST yet; the supplier serves this one build
     * and is not kept.
     */
    public static void initDicFST(String code, IDicSupplier supplier) {
        FST_DICS.computeIfAbsent(code, k -> FSTHolder.with(k, supplier));
    }

    /**
     * <h2>获取字典的FST结构</h2>
     *
     * @param code 字典编码
     * @return FST结构
     * @see #FST_DICS
     */
    private static FSTHolder getDicFST(String code) {
        // Default loader: a null supplier makes FSTHolder.with read from dicService.
        return FST_DICS.computeIfAbsent(code, k -> FSTHolder.with(k, null));
    }

    /**
     * Builds through the given supplier only when the code is absent; main uses this to load from
     * a file.
     */
    private static FSTHolder getDicFST(String code, Supplier<FSTHolder> func) {
        return FST_DICS.computeIfAbsent(code, k -> func.get());
    }

    /**
     * <h2>获取字典的所有标签值</h2>
     *
     * @param code 字典编码
     * @return 字典的标签列表
     * @see #getTrees(String)
     */
    public static List<String> getLabels(String code) {
        // Labels of top-level items only, in tree order, derived from getTrees, so the tree is
        // loaded if needed.
        return DIC_LABELS.computeIfAbsent(code, k -> getTrees(k).stream().map(TreeDicItem::label).toList());
    }

    /**
     * Default loader: a null supplier makes KVHolder.with read from dicService.
     */
    private static KVHolder getDicKV(String code) {
        return KV_DICS.computeIfAbsent(code, k -> KVHolder.with(k, null));
    }

    /**
     * Like initDicFST, this builds from the supplier only when the code has no KV entry yet.
     */
    public static void initDicKV(String code, IDicSupplier supplier) {
        KV_DICS.computeIfAbsent(code, k -> KVHolder.with(k, supplier));
    }

    /**
     * Prefix search on the FST, not an exact match: the value comes from the first label#value key
     * at or after the label that starts with it. With labels "ab" and "abc", a search for "ab"
     * finds "ab#..." first, but if only "abc" exists, the search returns that item's value.
     */
    public static String findValueByLabel(String code, String label) {
        FSTHolder holder = DicUtil.getDicFST(code);
        return holder != null ? holder.prefixSearchFirst(label).map(TreeDicItem::value).orElse(null) : null;
    }


    /**
     * Exact match through the FST holder's value-to-label map; the result is null for blank values
     * or an empty dictionary.
     */
    public static String findLabelByValue(String code, String value) {
        FSTHolder holder = DicUtil.getDicFST(code);
        return holder != null ? holder.getLabel(value).orElse(null) : null;
    }

    /**
     * <h2>获取一组字典</h2>
     *
     * @param codes 字典编码
     * @return 字典值列表
     */
    public static Map<String, List<String>> getDics(List<String> codes) {
        // Each code loads its tree through getLabels if needed. Repeated codes collapse to one
        // key, and the returned map cannot be modified.
        Map<String, List<String>> dicMap = HashMap.newHashMap(codes.size() * 2);
        for (String code : codes) {
            dicMap.put(code, getLabels(code));
        }
        return Map.copyOf(dicMap);
    }

    /**
     * 枚举标签值在字典中对应的值
     *
     * @param code  字典代码
     * @param label 枚举标签 ↓
     * @return 枚举值
     */
    public static String getValueByLabel(String code, String label) {
        // Exact lookup in the KV maps, unlike findValueByLabel, which matches by prefix on the
        // FST.
        KVHolder holder = getDicKV(code);
        return holder != null ? holder.getItemByLabel(label).map(TreeDicItem::value).orElse(null) : null;
    }

    /**
     * 枚举值在字典中对应的标签值
     *
     * @param code  字典代码
     * @param value 枚举值 ↓
     * @return 枚举标签
     */
    public static String getLabelByValue(String code, String value) {
        KVHolder holder = getDicKV(code);
        return holder != null ? holder.getItemByValue(value).map(TreeDicItem::label).orElse(null) : null;
    }

    public static TreeDicItem getItemByLabel(String code, String label) {
        KVHolder holder = getDicKV(code);
        return holder != null ? holder.getItemByLabel(label).orElse(null) : null;
    }

    public static TreeDicItem getItemByValue(String code, String value) {
        KVHolder holder = getDicKV(code);
        return holder != null ? holder.getItemByValue(value).orElse(null) : null;
    }

    public static TreeDicItem getItem(String code, String label, String value) {
        KVHolder holder = getDicKV(code);
        // The label is tried first, and the value is looked up only when the label is blank or
        // unknown, so a known label wins even if the value points to another item.
        return holder != null ? holder.getItemByLabel(label).or(() -> holder.getItemByValue(value)).orElse(null) : null;
    }

    /**
     * <h1>字典KV关系持有者</h1>
     * <pre>用于根据枚举值转标签或标签转枚举值</pre>
     *
     * @param items    树形字典数据
     * @param valueMap 根据value检索map
     * @param labelMap 根据label检索map
     */
    private record KVHolder(List<TreeDicItem> items, Map<String, TreeDicItem> valueMap, Map<String, TreeDicItem> labelMap) {

        /**
         * Blank values never match, since build leaves blank keys out of the maps.
         */
        public Optional<TreeDicItem> getItemByValue(String value) {
            if (StringUtils.isNotBlank(value)) {
                return Optional.ofNullable(valueMap.get(value));
            }
            return Optional.empty();
        }

        public Optional<TreeDicItem> getItemByLabel(String label) {
            if (StringUtils.isNotBlank(label)) {
                return Optional.ofNullable(labelMap.get(label));
            }
            return Optional.empty();
        }

        /**
         * Reads the full item list from the supplier if one is given, else from dicService, then
         * indexes it in build.
         */
        private static KVHolder with(String code, IDicSupplier supplier) {
            long start = System.currentTimeMillis();
            List<TreeDicItem> items;
            if (supplier != null) {
                items = supplier.findAllByCode(code);
            } else {
                items = dicService.findAllByCode(code);
            }
            log.info("A加载KV字典表数据耗时 {}ms", System.currentTimeMillis () - start);
            return build(code, items);
        }

        /**
         * Later items overwrite earlier ones with the same value or label, so with two items
         * labelled "A", getItemByLabel("A") returns the second. Items with a blank value or label
         * stay in items but are missing from that map.
         */
        private static KVHolder build(String code, List<TreeDicItem> items) {
            long start = System.currentTimeMillis();
            Map<String, TreeDicItem> valueMap = new HashMap<>(items.size() * 3);
            Map<String, TreeDicItem> labelMap = new HashMap<>(items.size() * 3);
            for (TreeDicItem item : items) {
                if (StringUtils.isNotBlank(item.value())) {
                    valueMap.put(item.value(), item);
                }
                if (StringUtils.isNotBlank(item.label())) {
                    labelMap.put(item.label(), item);
                }
            }
            KVHolder holder = new KVHolder(items, valueMap, labelMap);
            log.warn("字典编码={} 构建KV耗时={}ms", code, System.currentTimeMillis() - start);
            return holder;
        }
    }

    /**
     * <h1>字典FST结构持有者</h1>
     * <pre>用label->value的正向检索</pre>
     *
     * @see FST
     */
    private static class FSTHolder {
        /**
         * Serializes this holder's FST lookups; only getValue and prefixSearchFirst take it, and
         * getLabel reads the map without it.
         */
        private final Lock lock = new ReentrantLock();

        /**
         * Null when the item list was null or empty; every lookup checks for that.
         */
        private final FST<Long> fst;

        /**
         * Maps value to label, keeping the last item's label when values repeat; null whenever fst
         * is null.
         */
        private final Map<String, String> valueMap;

        /**
         * Indexed by the FST outputs, so its order must stay the one used in buildFst.
         */
        private final List<TreeDicItem> items;

        public FSTHolder(List<TreeDicItem> items, FST<Long> fst, Map<String, String> valueMap) {
            this.items = items;
            this.fst = fst;
            this.valueMap = valueMap;
        }


        /**
         * <h2>构建字典的FST结构</h2>
         *
         * @param code 字典编码
         * @return FST-map结构
         */
        private static FSTHolder with(String code, IDicSupplier supplier) {
            // Loading and building are timed separately, and the build runs even on an empty list.
            long start = System.currentTimeMillis();
            List<TreeDicItem> items;
            if (supplier != null) {
                items = supplier.findAllByCode(code);
            } else {
                items = dicService.findAllByCode(code);
            }
            log.info("加载数据字典表数据耗时 {}ms", System.currentTimeMillis() - start);

            start = System.currentTimeMillis();
            FSTHolder fstHolder = buildFst(items);
            // an empty dictionary has no FST
            long ramBytes = fstHolder.fst != null ? fstHolder.fst.ramBytesUsed() : 0L;
            log.warn("字典编码={} 构建FST耗时={}ms 内存占用: {} Bit"
                    , code, System.currentTimeMillis() - start, ramBytes);
            return fstHolder;
        }

        /**
         * Builds a holder from a CSV whose first column is the label and second the value, one
         * item per row, without registering it in any cache.
         */
        private static FSTHolder fromFile(String filePath) {
            long start = System.currentTimeMillis();
            CsvReadConfig readConfig = CsvReadConfig.defaultConfig();
            readConfig.setBeginLineNo(1);
            File file = Path.of(filePath).toFile();
            List<TreeDicItem> items = null;
            // No charset is given, so the file is decoded with the platform default.
            try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file));) {
                final CsvData data = CsvUtil.getReader(readConfig).read(isr);
                items = new ArrayList<>(data.getRowCount());
                for (CsvRow row : data.getRows()) {
                    items.add(TreeDicItem.of(row.getFirst(), row.get(1)));
                }
                log.info("加载csv数据数据耗时 {}ms", System.currentTimeMillis() - start);
            } catch (IOException e) {
                // A read error fails the load instead of giving a holder with no items.
                log.error("csv文件读取错误", e);
                throw new RuntimeException(e);
            }
            start = System.currentTimeMillis();
            FSTHolder fstHolder = FSTHolder.buildFst(items);
            long ramBytes = fstHolder.fst != null ? fstHolder.fst.ramBytesUsed() : 0L;
            log.warn("文件路径={}"
                    + ", 构建FST耗时={}ms"
                    + ", 内存占用: {} Bit"
                    , filePath, System.currentTimeMillis() - start, ramBytes);
            return fstHolder;
        }

        /**
         * Keys are label#value as UTF-32 code points, and each output is the item's list index.
         * The FST compiler requires keys in ascending order, so items must already be sorted by
         * that key.
         */
        private static FSTHolder buildFst(List<TreeDicItem> items) {
            // A null or empty list gives a holder with no FST or value map, whose lookups all
            // return empty.
            if (items == null || items.isEmpty()) {
                return new FSTHolder(items, null, null);
            }
            Map<String, String> valueMap = new HashMap<>(items.size() * 2);
            PositiveIntOutputs outputs = PositiveIntOutputs.getSingleton();
            // BYTE4 inputs hold whole code points, matching the Util.toUTF32 keys built here and
            // in the lookups.
            FSTCompiler.Builder<Long> builder = new FSTCompiler.Builder<>(FST.INPUT_TYPE.BYTE4, outputs);
            FSTCompiler<Long> compiler = builder.build();
            try {
                int i = 0;
                for (TreeDicItem item : items) {
                    // The output is the item's position in items, which getValue and
                    // prefixSearchFirst use to fetch the item back; for example, output 2 means
                    // items.get(2).
                    long output = i++;
                    valueMap.put(item.value(), item.label());
                    // Appending #value keeps keys distinct when labels repeat, and it lets
                    // getValue find an exact label by seeking to label#.
                    String input = item.label() + '#' + item.value();
                    compiler.add(Util.toUTF32(input, new IntsRefBuilder()), output);
                }
                FST.FSTMetadata<Long> fstMetadata = compiler.compile();
                // Reads the compiled FST back from the compiler's own storage, so the holder keeps
                // it in memory.
                FST<Long> fst = FST.fromFSTReader(fstMetadata, compiler.getFSTReader());
                return new FSTHolder(items, fst, valueMap);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Walks every FST key in order and logs it beside the item at the same position, writing
         * that item's text with brackets rather than the # used in the keys.
         */
        private void allTerms() throws IOException {
            BytesRefFSTEnum<Long> fstEnum = new BytesRefFSTEnum<Long>(fst);
            int i = 0;
            BytesRefFSTEnum.InputOutput<Long> entry;
            while ((entry = fstEnum.next()) != null) {
                TreeDicItem item = items.get(i++);
                String input = item.label() + '(' + item.value() + ')';
                IntsRef term = Util.toUTF32(input, new IntsRefBuilder());
                log.info("input {}, bytes: {}, term: {}", input, entry.input, term);
            }
        }

        /**
         * <h2>label获取value</h2>
         *
         * @param label 标签
         * @return 字典值
         */
        public Optional<String> getValue(String label) {
            if (Objects.nonNull(fst) && StringUtils.isNotBlank(label)) {
                lock.lock();
                try {
                    // Keys are label#value: the first key that starts with label# is this label's.
                    final IntsRef key = Util.toUTF32(label + '#', new IntsRefBuilder());
                    // seekCeil lands on the smallest key at or after label#; if that key does not
                    // start with label#, no item has this exact label. For keys A#1, A#2 and AB#3,
                    // label A returns 1.
                    final IntsRefFSTEnum.InputOutput<Long> entry = new IntsRefFSTEnum<Long>(fst).seekCeil(key);
                    final Long result = entry != null && startsWith(entry.input, key) ? entry.output : null;
                    if (result != null && result > -1) {
                        return Optional.of(items.get(result.intValue()).value());
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    lock.unlock();
                }
            }
            return Optional.empty();
        }

        /**
         * <h2>value获取label</h2>
         *
         * @param value 字典值
         * @return 翻译标签
         */
        public Optional<String> getLabel(String value) {
            // Exact map lookup with no lock and no FST; the result is empty when the value is
            // blank or unknown, or the dictionary is empty.
            if (Objects.nonNull(valueMap) && StringUtils.isNotBlank(value)) {
                return Optional.ofNullable(valueMap.get(value));
            }
            return Optional.empty();
        }

        /**
         * <h2>前缀查询并获取第一个匹配项</h2>
         *
         * @param prefix 查询前缀
         * @return 第一个查询匹配项
         */
        public Optional<TreeDicItem> prefixSearchFirst(String prefix) {
            // Unlike getValue, the prefix gets no #, so it can match the start of a longer label.
            if (Objects.nonNull(fst) && StringUtils.isNotBlank(prefix)) {
                lock.lock();
                IntsRef prefixRef = Util.toUTF32(prefix, new IntsRefBuilder());
                IntsRefFSTEnum<Long> fstEnum = new IntsRefFSTEnum<Long>(fst);
                try {
                    IntsRefFSTEnum.InputOutput<Long> entry;
                    // Keys come in ascending order from the first one at or after the prefix, and
                    // the first one that starts with it is returned; if none does, the scan runs
                    // on to the end.
                    for (entry = fstEnum.seekCeil(prefixRef); entry != null; entry = fstEnum.next()) {
                        if (startsWith(entry.input, prefixRef)) {
                            return Optional.of(items.get(entry.output.intValue()));
                        }
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    lock.unlock();
                }
            }
            return Optional.empty();
        }

        /**
         * <h2>检查前缀</h2>
         *
         * @param source 源
         * @param prefix 前缀
         * @return 是否匹配前缀
         */
        private boolean startsWith(IntsRef source, IntsRef prefix) {
            // Compares code points one by one from each offset. An empty prefix matches any
            // source, and a prefix longer than the source never matches.
            if (prefix.length > source.length) {
                return false;
            }
            for (int i = 0; i < prefix.length; i++) {
                if (source.ints[source.offset + i] != prefix.ints[prefix.offset + i]) {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * Times FST lookups of every label of a CSV (label, value; first line skipped; rows in key
     * order). The CSV's path is the first argument, else the path below.
     */
    public static void main(String[] args) {
        // The code is fixed; the file is the first argument if given, else a default path.
        String filePath = args.length > 0 ? args[0] : "/Users/devuser/tmp/icd10.csv";
        String code = "icd10";
        // Caching the file's holder under the code first makes findValueByLabel below read it
        // instead of loading through dicService.
        FSTHolder holder = DicUtil.getDicFST(code, () -> FSTHolder.fromFile(filePath));

        long start = System.nanoTime();
        // Times each label lookup separately and averages the times; labels that give no value are
        // printed to stderr.
        holder.items.stream().mapToLong(item -> {
            long s = System.nanoTime();
            String input = item.label();
            String result = DicUtil.findValueByLabel(code, input);
            if (result == null) {
                System.err.println(input);
            }
            return System.nanoTime() - s;
        }).average().ifPresent(avg -> System.err.printf("平均耗时 %s ns\n", avg));
        // Total nanoseconds for the whole pass, stream overhead included.
        System.err.println(System.nanoTime() - start);
    }
}
