/*
 * Maps dna_file_ex rows, keyed by the single FILE_KEY string, to DnaFileEx objects with MyBatis
 * annotated SQL, and inherits list and count queries from DnaFileExMapperDao. One entity type
 * carries both the descriptive columns and the binary FILE_BLOB, and each statement decides
 * whether the blob is touched. Writes return the update count, so 0 means no row had that key.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaFileEx;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaFileExMapper extends DnaFileExMapperDao{
	
	@Delete({
		"delete from dna_file_ex",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String fileKey);

    /**
     * Stores every column, FILE_BLOB included, in one statement. FILE_LENGTH is bound as DECIMAL,
     * and null properties are written as NULL.
     */
    @Insert({
        "insert into dna_file_ex (FILE_KEY, FILE_NAME, ",
        "FILE_DESC, FILE_PATH, ",
        "FILE_LENGTH, SYSTEM_TYPE, ",
        "ISSUE_DATE, ISSUE_ORGAN, ",
        "ACCEPT_ORGAN, SS_ID, ",
        "LAST_MODIFY_DATE, LAST_MODIFY_USER, ",
        "V1, V2, V3, ",
        "FILE_BLOB)",
        "values (#{fileKey,jdbcType=VARCHAR}, #{fileName,jdbcType=VARCHAR}, ",
        "#{fileDesc,jdbcType=VARCHAR}, #{filePath,jdbcType=VARCHAR}, ",
        "#{fileLength,jdbcType=DECIMAL}, #{systemType,jdbcType=VARCHAR}, ",
        "#{issueDate,jdbcType=VARCHAR}, #{issueOrgan,jdbcType=VARCHAR}, ",
        "#{acceptOrgan,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
        "#{lastModifyDate,jdbcType=VARCHAR}, #{lastModifyUser,jdbcType=VARCHAR}, ",
        "#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, ",
        "#{fileBlob,jdbcType=BLOB})"
    })
    int insert(DnaFileEx record);

    int insertSelective(DnaFileEx record);

    /**
     * Loads the blob along with the other columns through the result map ResultMapWithBLOBs, and
     * returns null when no row has the key.
     */
    @Select({
        "select",
        "FILE_KEY, FILE_NAME, FILE_DESC, FILE_PATH, FILE_LENGTH, SYSTEM_TYPE, ISSUE_DATE, ",
        "ISSUE_ORGAN, ACCEPT_ORGAN, SS_ID, LAST_MODIFY_DATE, LAST_MODIFY_USER, V1, V2, ",
        "V3, FILE_BLOB",
        "from dna_file_ex",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    DnaFileEx selectByPrimaryKey(String fileKey);

    int updateByPrimaryKeySelective(DnaFileEx record);

    /**
     * Replaces every non-key column and the blob, so a record whose fileBlob is null clears the
     * stored file content.
     */
    @Update({
        "update dna_file_ex",
        "set FILE_NAME = #{fileName,jdbcType=VARCHAR},",
          "FILE_DESC = #{fileDesc,jdbcType=VARCHAR},",
          "FILE_PATH = #{filePath,jdbcType=VARCHAR},",
          "FILE_LENGTH = #{fileLength,jdbcType=DECIMAL},",
          "SYSTEM_TYPE = #{systemType,jdbcType=VARCHAR},",
          "ISSUE_DATE = #{issueDate,jdbcType=VARCHAR},",
          "ISSUE_ORGAN = #{issueOrgan,jdbcType=VARCHAR},",
          "ACCEPT_ORGAN = #{acceptOrgan,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
          "LAST_MODIFY_USER = #{lastModifyUser,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "FILE_BLOB = #{fileBlob,jdbcType=BLOB}",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaFileEx record);

    /**
     * Same SET list but without FILE_BLOB, so the stored content stays as it is even when the
     * passed record has a different or null fileBlob. Suits changes to metadata such as the name
     * or path only.
     */
    @Update({
        "update dna_file_ex",
        "set FILE_NAME = #{fileName,jdbcType=VARCHAR},",
          "FILE_DESC = #{fileDesc,jdbcType=VARCHAR},",
          "FILE_PATH = #{filePath,jdbcType=VARCHAR},",
          "FILE_LENGTH = #{fileLength,jdbcType=DECIMAL},",
          "SYSTEM_TYPE = #{systemType,jdbcType=VARCHAR},",
          "ISSUE_DATE = #{issueDate,jdbcType=VARCHAR},",
          "ISSUE_ORGAN = #{issueOrgan,jdbcType=VARCHAR},",
          "ACCEPT_ORGAN = #{acceptOrgan,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
          "LAST_MODIFY_USER = #{lastModifyUser,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR}",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaFileEx record);
}
