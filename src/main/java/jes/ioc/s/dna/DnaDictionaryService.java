/*
 * Looks up dictionary entries of a given type and keeps them in two cache regions. One region
 * holds the rows as a list; the other holds a key-to-value map built from the same rows. Both read
 * paths query the mapper only on a cache miss and store the result for later calls, and each path
 * fills its own region independently. convertDict builds on the map path to translate a code into
 * its display value, falling back to the code or to a default.
 */
package jes.ioc.s.dna;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaDataDictionaryMapper;
import jes.utils.CacheUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 字典服务，字典项按list和map两种形式缓存
 */
@Service
public class DnaDictionaryService {

    private static final Logger logger = Logger.getLogger(DnaDictionaryService.class);

    private static String DNA_DICTIONARY_LIST = "dnaDictionaryList";

    private static String DNA_DICTIONARY_MAP = "dnaDictionaryMap";

    @Autowired
    private DnaDataDictionaryMapper dictionaryMapper;

    static {
        // The regions are registered once, when the class loads, before any get or put can reach
        // them.
        CacheUtil.registerCache(DNA_DICTIONARY_LIST, "字典项（list）缓存");
        CacheUtil.registerCache(DNA_DICTIONARY_MAP, "字典项（map）缓存");
    }
    
    private static DnaDictionaryService dictionaryService = null;

    /**
     * Gives callers outside Spring injection the bean from the current web application context,
     * looking it up on first use and reusing it after; a started web context is needed for the
     * lookup.
     */
    public static DnaDictionaryService getInstance() {
        if (null == dictionaryService) {
            WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
            dictionaryService = context.getBean(DnaDictionaryService.class);
        }
        return dictionaryService;
    }

    /**
     * 缓存中获取字典集合
     * 
     * @param dictType
     * @return
     * 
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, String>> getDictListFromCache(final String dictType) {
        try {
            List<Map<String, String>> dictList = (List<Map<String, String>>) CacheUtil.getCacheValue(DNA_DICTIONARY_LIST, dictType);
            // On a miss the mapper's rows are cached and returned as they are; any exception in
            // the lookup, query or put makes the method return null.
            if (dictList == null) {
                dictList = dictionaryMapper.getDictListFromCache(dictType);
                CacheUtil.putCache(DNA_DICTIONARY_LIST, dictType, (Serializable) dictList);
            }
            return dictList;
        } catch (Exception e) {
            logger.error("getDictListFromCache()");
            return null;
        }
    }

    /**
     * 缓存中获取字典映射
     * 
     * @param dictType
     * @return
     * 
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getDictMapFromCache(final String dictType) {
        try {
            Map<String, String> dictMap = (Map<String, String>) CacheUtil.getCacheValue(DNA_DICTIONARY_MAP, dictType);
            if (dictMap == null) {
                List<Map<String, String>> dictList = dictionaryMapper.getDictListFromCache(dictType);
                dictMap = new HashMap<String, String>();
                // Each row supplies its "key" column as map key and its "value" column as map
                // value; when two rows share a key, the later row wins.
                for (Map<String, String> dict : dictList) {
                    dictMap.put(dict.get("key"), dict.get("value"));
                }
                CacheUtil.putCache(DNA_DICTIONARY_MAP, dictType, (Serializable) dictMap);
            }
            return dictMap;
        } catch (Exception e) {
            logger.error("getDictMapFromCache()", e);
            return null;
        }
    }

    /**
     * 字典转换
     * 
     * @param mappingType
     * @param dictKey
     * @return
     * 
     */
    public String convertDict(String mappingType, String dictKey) {
        return convertDict(mappingType, dictKey, null);
    }

    /**
     * 字典转换 字典值为空时返回默认值
     * 
     * @param mappingType
     * @param dictKey
     * @param defaultStr
     * @return
     */
    public String convertDict(String mappingType, String dictKey, String defaultStr) {
        // The map is null only when getDictMapFromCache caught an exception. The checks return, in
        // order: the key unchanged if there is no map, the key if it is blank, the mapped value if
        // not blank, otherwise the default if not blank, else the key. Example: with map {1=Yes},
        // key 2 and default N/A give N/A; with a null default they give 2.
        Map<String, String> curr = getDictMapFromCache(mappingType);
        if (null == curr) {
            logger.warn("字典映射类型:" + mappingType + ",没有配置，不进行转码操作");
            return dictKey;
        }
        if (StringUtil.isBlank(dictKey)) {
            return dictKey;
        }
        if (StringUtil.isNotBlank(curr.get(dictKey))) {
            return curr.get(dictKey);
        }
        if (StringUtil.isBlank(defaultStr)) {
            return dictKey;
        }
        return defaultStr;
    }

}
