/*
 * Declares the operations for file mapping management: saving mapping value objects against an
 * exclusion list, filling sub-entry collections on a form view, resolving a main entity type from
 * an extension entity name, upserting person field records, gathering blacklisted fields with the
 * help of a page cache, and listing attachment panels for an entity type.
 */
package kd.hr.hpfs.business.service.fileMap;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapManagerVO;

/**
 * 个人文件映射管理服务
 *
 * 默认实现FileMapManagerService
 *
 */
public interface IFileMapManagerService {

    /**
     * @return 个人文件映射管理服务实例对象
     */
    public static IFileMapManagerService getInstance(){
        // Each call constructs a new FileMapManagerService, so no instance is cached or reused by
        // this factory.
        return new FileMapManagerService();
    }

    public void saveFileMapManager(List<String> sourceEntitys, List<FileMapManagerVO> fileMapManagerList, boolean isHcf);

    public void saveFileMapManager(List<String> sourceEntitys, List<FileMapManagerVO> fileMapManagerList, String scene);

    public void setSubEntryEntity(DynamicObjectCollection subEntryEntity, IFormView view);

    public void setSubEntryEntityC(DynamicObjectCollection subEntryEntity, IFormView view);

    public MainEntityType getEntityNameByExtEntityName(String extEntityName);

    public void insertOrUpdatePersonfields(DynamicObject entryentityDy);

    public void insertOrUpdatePersonFieldsOfC(DynamicObject entryEntityDy);

    public Set<String> getAllBlackListFields(MainEntityType dataEntityType, IPageCache pageCache);

    public List<AttachmentPanelAp> getAllAttachementPanel(String entityNumber);
}
