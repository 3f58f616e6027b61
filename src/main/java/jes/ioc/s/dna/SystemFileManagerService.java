/*
 * Manages files kept as blobs in the dna_file_ex table. Metadata rows are listed, inserted,
 * updated and deleted through DnaFileExMapper, while blob contents are written with
 * JdbcUtil.blobUpdate and read back through the shared JdbcTemplate from JdbcSupportDAO. Uploads
 * insert or update the metadata row first and then call saveFile to fill FILE_BLOB for the same
 * SS_ID and FILE_KEY, so the row must exist before its blob is written. Downloads stream the first
 * matching row's blob into an HttpServletResponse, singly or zipped in memory by fileToZip.
 * getFileEx fills a temp-directory cache, and the module list is filtered by the current user's
 * subsystem admin rights.
 */
package jes.ioc.s.dna;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaFieldInfoMapper;
import jes.ioc.dao.dna.DnaFileExMapper;
import jes.ioc.dao.dna.DnaTableIndexMapper;
import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaTableVersionMapper;
import jes.ioc.entity.dna.DnaFileEx;
import jes.pub.entity.SsAdmin;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.SsAdminMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Entry;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.ZipUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * DNA_FILE_EX相关的服务。<br/>
 * 系统主要靠这个服务管理上传/下载的文件。<br/>
 * 
 */
@Service
public class SystemFileManagerService {
	private static final Logger logger = Logger
			.getLogger(SystemFileManagerService.class);
	@Autowired
	private DnaTableInfoMapper dnaTableInfoMapper;
	@Autowired
	private DnaTableVersionMapper dnaTableVersionMapper;
	@Autowired
	private DnaTableIndexMapper dnaTableIndexMapper;
	@Autowired
	private DnaFieldInfoMapper dnaFieldInfoMapper;
	@Autowired
	private DnaFileExMapper dnaFileExMapper;
	@Autowired
	private DataModelService dataModelService;
	@Autowired
	private SsAdminMapper ssAdminMapper;
	
	/**
	 * Built once, when the class is initialised, from FileUtil.TEMP_PATH_NAME followed by
	 * LoginManager.getUserId(); deleteFileRecord looks up temp files under it.
	 */
	private static final String TEMP_PATH_NAME = FileUtil.TEMP_PATH_NAME
			+ LoginManager.getUserId();

	/**
	 * 获取的文件列表
	 * @param start
	 * @param limit
	 * @param param
	 * @return
	 */
	public List<DnaFileEx> getFileInfoList(int start, int limit,
			Map<String, String> param) {
		// RowBounds uses start as the row offset and limit as the row count; getFileInfoListCount
		// with the same param gives the total for paging.
		List<DnaFileEx> data = dnaFileExMapper.getFileInfoList(new RowBounds(
				start, limit), param);
		// The dictionary maps each SS_ID code to a display name; a code missing from it leaves
		// ssIdCN null.
		Map<String, String> mm = dataModelService
				.getDictMap("DNA_CHECKBOX_SSID");
		for (DnaFileEx obj : data) {
			obj.setSsIdCN(mm.get(obj.getSsId()));
		}
		return data;
	}

	/**
	 * 获取文件的数量
	 * @param param
	 * @return
	 */
	public int getFileInfoListCount(Map<String, String> param) {
		return dnaFileExMapper.getFileInfoListCount(param);
	}

	/**
	 * 保存文件。
	 * <p/>
	 * 
	 * @param ssId
	 *            子系统编号
	 * @param fileKey
	 *            文件主键
	 * @param in
	 *            上传的附件
	 * @return 成功上传的记录数，正常情况下为1；出错时为-1
	 */
	public int saveFile(String ssId, String fileKey, InputStream in) {
		if (logger.isDebugEnabled()) {
			logger.debug("saveFile(String, String, String, InputStream) - start"); //$NON-NLS-1$
		}

		try {
			// Returns the count reported by blobUpdate for rows whose FILE_BLOB was written. A
			// count of 0 means no row matched; uploadFile still treats that as success, while
			// updateFile(DnaFileEx, MultipartFile) requires more than 0.
			int returnint = JdbcUtil.blobUpdate(
					JdbcSupportDAO.getJdbcTemplate().getDataSource(),
					"dna_file_ex", "FILE_BLOB", "SS_ID='" + quoteLiteral(ssId)
							+ "' and FILE_KEY='" + quoteLiteral(fileKey) + "'", in);
			if (logger.isDebugEnabled()) {
				logger.debug("saveFile(String, String, String, InputStream) - end"); //$NON-NLS-1$
			}
			return returnint;
		} catch (SQLException e) {
			logger.error("saveFile(String, String, InputStream)", e);//$NON-NLS-1$
			logger.error("saveFile(String, String, String, InputStream)", e); //$NON-NLS-1$
			// -1 marks a SQLException and is kept distinct from 0 rows matched.
			return -1;
		}
	}

	/**
	 * Doubles single quotes so a value stays inside the quoted literal of the where fragment, e.g.
	 * O'Neil becomes O''Neil; null stays null and is concatenated as the text null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 获取文件，若返回的文件有修改，需要调用{@link #saveFile(String, String, InputStream)}保存。
	 * <p/>
	 * 
	 * @param ssId
	 *            子系统编号
	 * @param fileKey
	 *            文件主键
	 * @return 临时目录下的文件名
	 */
	@SuppressWarnings("deprecation")
	public String getFileEx(String ssId, String fileKey) {
		// The temp file name depends only on ssId and fileKey, so repeated calls reuse the same
		// cached file.
		String fileName = FileUtil.getJesTempFileName(ssId, fileKey, false);
		final File file = new File(FileUtil.TEMP_PATH_NAME + fileName);
		// The database is read only when no cached copy exists; an existing file is returned as it
		// is and is not reloaded from the blob.
		if (!file.exists()) {
			JdbcSupportDAO
					.getJdbcTemplate()
					.query(
							"select file_blob  from dna_file_ex where ss_id=? and file_key=?",
							new Object[] { ssId, fileKey },
							new ResultSetExtractor<Object>() {
								@Override
								public Object extractData(ResultSet rs)
										throws SQLException, DataAccessException {
									if (logger.isDebugEnabled()) {
										logger
												.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - start"); //$NON-NLS-1$
									}

									// Only the first row is used; with no row no file is written,
									// but the name is still returned.
									if (rs.next()) {
										InputStream input = rs
												.getBinaryStream("file_blob");
										OutputStream output = null;
										try {
											// The file is created before the null check, so a null
											// blob leaves an empty file that later calls find and
											// use as the cache.
											output = new FileOutputStream(file);
											if (input != null) {
												IOUtil.copy(input, output);
												output.close();
												input.close();
											}
										} catch (Exception e1) {
											// ignore
											logger
													.warn(
															"$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e1); //$NON-NLS-1$
										}
									}
									if (logger.isDebugEnabled()) {
										logger
												.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - end"); //$NON-NLS-1$
									}
									return null;
								}
							});
		}
		// Returned even when nothing was written; the caller resolves it under
		// FileUtil.TEMP_PATH_NAME.
		return fileName;
	}

	/**
	 * JDBC执行sql并获取blob字段值，写入响应供下载。
	 * 
	 * @param ssId
	 * @param fileKey
	 * @param response
	 */
	@SuppressWarnings("deprecation")
	public void downloadFileToZip(final String ssId, final String fileKey,
			final HttpServletResponse response) {
		// Streams the stored bytes unchanged with content type application/bin; no zip archive is
		// built here.
		JdbcSupportDAO
				.getJdbcTemplate()
				.query(
						"select file_name,file_blob from dna_file_ex where ss_id=? and file_key=?",
						new Object[] { ssId, fileKey },
						new ResultSetExtractor<Object>() {
							@Override
							public Object extractData(ResultSet rs)
									throws SQLException, DataAccessException {
								if (logger.isDebugEnabled()) {
									logger
											.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - start"); //$NON-NLS-1$
								}

								if (rs.next()) {
									// 获取文件名称
									String fileName = rs
											.getString("file_name");
									InputStream in = null;
									try {
										in = rs.getBinaryStream("file_blob");
										if (in != null) {
											response
													.setContentType("application/bin");
											// The stored file name is URL-encoded as UTF-8 for the
											// header, so a space becomes +.
											response
													.addHeader(
															"Content-Disposition",
															"attachment;filename="
																	+ URLEncoder
																			.encode(
																					fileName,
																					"UTF-8"));
											// Headers are set before the body is copied because
											// writing the body can commit the response;
											// flushBuffer then sends the remaining bytes. Any
											// failure is only logged, so the caller sees no error.
											IOUtil.copy(in, response
													.getOutputStream());
											in.close();
											response.flushBuffer();
										}
									} catch (Exception e) {
										// ignore
										logger
												.warn(
														"$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e); //$NON-NLS-1$
									}
								}

								if (logger.isDebugEnabled()) {
									logger
											.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - end"); //$NON-NLS-1$
								}
								return null;
							}
						});
	}

	/**
	 * 根据表别名、字段别名及条件更新数据库中的文件信息。
	 * 
	 * @param field
	 * @param tableName
	 * @param where
	 * @param in
	 * @return
	 */
	public int updateFile(String field, String tableName, String where,
			InputStream in) {
		try {
			// Generic form of saveFile: the table, column and where fragment are used as given, so
			// the caller must quote any literals itself. Returns 0 rather than -1 on SQLException.
			int result = JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate()
					.getDataSource(), tableName, field, where, in);
			return result;
		} catch (SQLException e) {
			logger.error("updateFile(String, String, String, InputStream)",//$NON-NLS-1$
					e);
			return 0;
		}
	}

	/**
	 * 查询数据库中文件并下载到本地
	 * 
	 * @param field
	 * @param where
	 * @param tableName
	 * @param response
	 */
	public void downloadFileSingle(final String field, String where,
			String tableName, final HttpServletResponse response) {
		// The field, table and where arguments are joined into the statement text unchanged, so
		// each must already be a valid SQL fragment.
		JdbcSupportDAO.getJdbcTemplate().query(
				"select " + field + " from " + tableName + " where " + where,
				new ResultSetExtractor<Object>() {
					@SuppressWarnings("deprecation")
					@Override
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						if (rs.next()) {
							// 获取文件名称
							String fileName = "tp_database_file";
							InputStream in = null;
							try {
								in = rs.getBinaryStream(field);
								if (in != null) {
									response.setContentType("application/bin");
									response.addHeader(
											"Content-Disposition",
											"attachment;filename="
													+ URLEncoder.encode(
															fileName, "UTF-8"));
									IOUtil.copy(in, response
											.getOutputStream());
									in.close();
									response.flushBuffer();
								}
							} catch (Exception e) {
								// ignore
								logger
										.warn(
												"$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e); //$NON-NLS-1$
							}
						}
						return null;
					}
				});
	}

	/**
	 * 查询公告栏文件
	 * @param field
	 * @param field2
	 * @param where
	 * @param tableName
	 * @param response
	 */
	public void downloadFileBillboard(final String field,
			final String field2, String where, String tableName,
			final HttpServletResponse response) {
		// field names the column that holds the file name and field2 the blob column; only the
		// first row is sent.
		JdbcSupportDAO.getJdbcTemplate().query(
				"select " + field + "," + field2 + " from " + tableName
						+ " where " + where, new ResultSetExtractor<Object>() {
					@Override
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						if (rs.next()) {
							// 获取文件名称
							String fileName = rs.getString(field);
							InputStream in = null;
							try {
								in = rs.getBinaryStream(field2);
								if (in != null) {
									response.setContentType("application/bin");
									response.addHeader(
											"Content-Disposition",
											"attachment;filename="
													+ URLEncoder.encode(
															fileName, "UTF-8"));
									IOUtil.copy(in, response
											.getOutputStream());
									in.close();
									response.flushBuffer();
								}
							} catch (Exception e) {
								// ignore
								logger
										.warn(
												"$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e); //$NON-NLS-1$
							}
						}
						return null;
					}
				});
	}

	/**
	 * 系统文件下载
	 * @param response
	 * @param dnaFileEx
	 */
	@SuppressWarnings("deprecation")
	public void downloadSystemFile(final HttpServletResponse response,
			DnaFileEx dnaFileEx) {
		// Streams the same way as downloadFileToZip, with the keys taken from the entity; the
		// outer catch also logs failures raised outside the extractor, e.g. a null dnaFileEx.
		try {
			JdbcSupportDAO
					.getJdbcTemplate()
					.query(
							"select file_name,file_blob from dna_file_ex where ss_id=? and file_key=?",
							new Object[] { dnaFileEx.getSsId(),
									dnaFileEx.getFileKey() },
							new ResultSetExtractor<Object>() {
								@Override
								public Object extractData(ResultSet rs)
										throws SQLException, DataAccessException {
									if (logger.isDebugEnabled()) {
										logger
												.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - start"); //$NON-NLS-1$
									}

									if (rs.next()) {
										// 获取文件名称
										String fileName = rs
												.getString("file_name");
										InputStream in = null;
										try {
											in = rs.getBinaryStream("file_blob");
											if (in != null) {
												response
														.setContentType("application/bin");
												response
														.addHeader(
																"Content-Disposition",
																"attachment;filename="
																		+ URLEncoder
																				.encode(
																						fileName,
																						"UTF-8"));
												IOUtil.copy(in, response
														.getOutputStream());
												in.close();
												response.flushBuffer();
											}
										} catch (Exception e) {
											// ignore
											logger
													.warn(
															"$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e); //$NON-NLS-1$
										}
									}

									if (logger.isDebugEnabled()) {
										logger
												.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - end"); //$NON-NLS-1$
									}
									return null;
								}
							});
		} catch (Exception e) {
			logger.error("downloadFile(HttpServletResponse, DnaFileEx) - exception ignored", e);//$NON-NLS-1$
		}
	}

	/**
	 * 通用文件上传
	 * @param dnaFileEx
	 * @param file
	 * @return
	 */
	public Object uploadFile(DnaFileEx dnaFileEx, MultipartFile file) {
		EasyResult4FormSubmit r = null;
		// 31457280 bytes is 30 MB; a larger file fails before any row is written.
		if (file.getSize() > 31457280) { // 30MB
			r = new EasyResult4FormSubmit(false);
		} else {
			// The incoming key is used only to check for an existing row; a new key is generated
			// below.
			DnaFileEx f = dnaFileExMapper.selectByPrimaryKey(dnaFileEx
					.getFileKey());
			if (f == null) {
				
				// The new key is the subsystem id followed by a UUID, so every key begins with its
				// SS_ID.
				dnaFileEx.setFileKey(dnaFileEx.getSsId()+StringUtil.getUUID());
				// Names of 50 or more characters are cut to their first 50, e.g. a 60-character
				// name keeps characters 0 to 49.
				dnaFileEx
						.setFileName(file.getOriginalFilename().length() < 50 ? file
								.getOriginalFilename()
								:file.getOriginalFilename().substring(0, 50));
				dnaFileEx.setFileLength(BigDecimal.valueOf(file.getSize()));
				dnaFileEx.setLastModifyDate(DateUtil.getNowTime());
				// The row is inserted before the blob is written because saveFile only updates an
				// existing row matched by SS_ID and FILE_KEY.
				dnaFileExMapper.insertSelective(dnaFileEx);

				int result = 0;
				// For an empty file or an exception from the stream, r stays null and null is
				// serialised; the metadata row stays inserted either way.
				if (!file.isEmpty()) {
					try {
						result = saveFile(dnaFileEx.getSsId(),
								dnaFileEx.getFileKey(), file.getInputStream());
						// A count of 0 rows updated still counts as success here.
						if (result >= 0) {
							r = new EasyResult4FormSubmit(true);
						} else {
							r = new EasyResult4FormSubmit(false);
						}
					} catch (Exception e) {
						logger.warn("uploadFile(FileExpand, MultipartFile) - exception ignored", e); //$NON-NLS-1$
					}
				}
			} else {
				r = new EasyResult4FormSubmit(false);
			}
		}
		return StringUtil.jsonFromObject(r);
	}

	/**
	 * 通用文件更新
	 * @param obj
	 * @param file
	 * @return
	 */
	public Object updateFile(DnaFileEx obj, MultipartFile file) {
		Map<String, String> map = new HashMap<String, String>();
		// The JSON reply carries a success value of largeFile, updateOk or updateFalse; a missing
		// record or an empty file leaves the map empty, giving an empty object.
		if (file.getSize() > 31457280) { // 30MB
			map.put("success", "largeFile");
		} else {
			// A fresh entity carries only the keys plus the fields set below, so the selective
			// update leaves other columns, such as the description, as they were.
			DnaFileEx fileEntity = new DnaFileEx();// 构造一个新实体
			fileEntity.setSsId(obj.getSsId());
			fileEntity.setFileKey(obj.getFileKey());
			DnaFileEx f = dnaFileExMapper.selectByPrimaryKey(obj.getFileKey());
			if (f != null) {
				fileEntity
						.setFileName(file.getOriginalFilename().length() < 50 ? file
								.getOriginalFilename()
								:file.getOriginalFilename().substring(0, 50));
				fileEntity.setLastModifyDate(DateUtil.getNowTime());
				fileEntity.setFileLength(BigDecimal.valueOf(file.getSize()));
				dnaFileExMapper.updateByPrimaryKeySelective(fileEntity);

				int result = 0;
				if (!file.isEmpty()) {
					try {
						result = saveFile(obj.getSsId(), obj.getFileKey(),
								file.getInputStream());
						// Unlike uploadFile, a count of 0 is reported as updateFalse.
						if (result > 0) {
							map.put("success", "updateOk");
						} else {
							map.put("success", "updateFalse");
						}
					} catch (IOException e) {
						// An IOException from getInputStream is logged at debug level and leaves
						// success unset.
						logger.debug("updateFile(FileExpand, MultipartFile) - exception ignored", e); //$NON-NLS-1$
					}
				}
			}
		}
		return StringUtil.jsonFromObject(map);
	}

	/**
	 * 附件信息修改
	 * @param dnaFileEx
	 * @return
	 */
	public Object editFileInfo(DnaFileEx dnaFileEx) {
		Map<String, Object> result = new HashMap<String, Object>();
		// The selective update writes only the non-null fields of the passed entity. The reply is
		// success true even when the key has no row, and it is returned as a Map rather than a
		// JSON string.
		DnaFileEx f = dnaFileExMapper.selectByPrimaryKey(dnaFileEx.getFileKey());
		if (f != null) {
			dnaFileEx.setFilePath(dnaFileEx.getFilePath());
			dnaFileEx.setFileDesc(dnaFileEx.getFileDesc());
			dnaFileExMapper.updateByPrimaryKeySelective(dnaFileEx);
		}
		result.put("success", "true");
		return result;
	}

	/**
	 *删除文件记录
	 * @param dnaFileEx
	 * @return
	 */
	public Object deleteFileRecord(DnaFileEx dnaFileEx) {
		int result = 0;
		DnaFileEx f = dnaFileExMapper.selectByPrimaryKey(dnaFileEx.getFileKey());
		if (f != null) {
			// The temp file is looked up by the file name the caller supplies, under
			// TEMP_PATH_NAME.
			File file = new File(TEMP_PATH_NAME + dnaFileEx.getFileName());
			if (file.exists()) {
				file.delete();
			}
			// Returns deleteOk or deleteFalse according to the delete count; exception is returned
			// only when the key has no row.
			result = dnaFileExMapper.deleteByPrimaryKey(dnaFileEx.getFileKey());
			if (result > 0) {
				return "deleteOk";
			} else {
				return "deleteFalse";
			}
		}
		return "exception";
	}

	/**
	 * 通用批量文件压缩下载
	 * 
	 * @param FileKey
	 * @param response
	 */
	@SuppressWarnings("deprecation")
	public void fileToZip(String[] FileKey,
			final HttpServletResponse response) {
		List<Entry<String, byte[]>> fileList = new ArrayList<Entry<String, byte[]>>();
		try {
			// The headers are set before any row is read, so a later failure leaves a response
			// already typed as a zip.
			response.setContentType("application/zip");
			response.addHeader("Content-Disposition", "attachment;filename="
					+ URLEncoder.encode("制度文件.zip", "UTF-8"));
			for (String f : FileKey) {// 文件批量下载处理
				// Each row is loaded with its whole blob into memory; a key with no row gives a
				// null entity, and the resulting exception is only logged by the catch below.
				DnaFileEx df = dnaFileExMapper.selectByPrimaryKey(f);
				// Entry pairs the stored file name with its bytes; ZipUtil.filezip then writes all
				// pairs to the response stream in one call.
				Entry<String, byte[]> entry = new Entry<String, byte[]>(
						df.getFileName(), df.getFileBlob());
				fileList.add(entry);
			}
			ZipUtil.filezip(fileList, response.getOutputStream());
			response.flushBuffer();
		} catch (Exception e) {
			logger
					.error(
							"fileToZip(List<DnaFileEx>, HttpServletResponse) - exception ignored", e); //$NON-NLS-1$
		}

	}

	/**
	 * 业务模块管理员查询
	 * @param conditionMap
	 * @return
	 */
	public List<HashMap<String, String>> querySubSystem(
			Map<String, String> conditionMap) {
		// Runs the same mapper query as getModuleSsIds, without the admin filter.
		return dnaFileExMapper.getSubSystem(conditionMap);
	}

	
	/**
	 * 模块及管理员模块
	 * @param param
	 * @return
	 */
	public List<Map<String, String>>  getModuleSsIds(Map<String, String> param) {
		List<HashMap<String, String>> list = dnaFileExMapper.getSubSystem(param);
		// The subsystems the current user administers, read once before the loop.
		Set<String> ssIdAdmin = getAdminSsId();
		List<Map<String, String>> authModuleSsIds = new ArrayList<Map<String, String>>();
		for(HashMap<String, String> map :list) {
			
			//若为系统管理员则查询全部，其它情况，若为模块管理员则不查询BSYS否则才可以
			if((ssIdAdmin.contains(map.get("SS_ID")) && !"BSYS".equals(map.get("SS_ID")))||"admin".equals(LoginManager.getUserId())) {
				// Adds a combined id and name label to the row map in place before the row is
				// kept.
				map.put("SS_ID_NAME", StringUtil.idNameText(map.get("SS_ID"), map.get("SS_NAME")));
				authModuleSsIds.add(map);
			}
		}
		return authModuleSsIds;
	}
	
	/**
	 * 模块管理员
	 * @return
	 */
	public Set<String> getAdminSsId() {
		// The Set drops duplicate SS_IDs when the user has several admin rows for one subsystem.
		List<SsAdmin> subSys = ssAdminMapper.getSsAdminByUserId(LoginManager
				.getUserId());
		Set<String> authSub = new HashSet<String>();
		for (SsAdmin ssAdmin : subSys) {
			authSub.add(ssAdmin.getSsId());
		}
		return authSub;
	}

}
