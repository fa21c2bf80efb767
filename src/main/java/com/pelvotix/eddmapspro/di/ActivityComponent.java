/*
 * Declares the activity-level Dagger component that fills the injected fields of screens. Each
 * inject method takes one activity or fragment and sets its members from objects supplied by an
 * AppComponent. The component both extends AppComponent and lists it as a dependency. Its
 * inherited provision and inject methods are therefore answered by forwarding to the AppComponent
 * passed to its builder.
 */
package com.pelvotix.eddmapspro.di;

import com.pelvotix.eddmapspro.datamanager.DataPackagesFragment;
import com.pelvotix.eddmapspro.imageproject.ImageFormActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectImagesActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteExActivity;
import com.pelvotix.eddmapspro.imageproject.SiteFormActivity;
import com.pelvotix.eddmapspro.imageproject.SiteGroupFormActivity;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.mapmanager.MapPackagesFragment;
import com.pelvotix.eddmapspro.mapping.MappingFormActivity;
import com.pelvotix.eddmapspro.mapping.SubjectPickerActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.MultipleSpeciesPickerActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.StateSpeciesListPickerActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.StateSpeciesPickerActivity;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.revisit.RevisitsFragment;
import com.pelvotix.eddmapspro.upload.UploadQueueFragment;

import dagger.Component;

/**
 * An AppComponent instance must be supplied when the component is built, or build throws
 * IllegalStateException. The implementation caches nothing under this scope: every object is
 * requested from the AppComponent each time it is needed.
 */
@ActivityScope
@Component(dependencies = AppComponent.class)
public interface ActivityComponent extends AppComponent{

    void inject(DataPackagesFragment dataPackagesFragment);

    void inject(ImageFormActivity imageFormActivity);

    void inject(ProjectImagesActivity projectImagesActivity);

    void inject(ProjectSiteActivity projectSiteActivity);

    void inject(ProjectSiteExActivity projectSiteExActivity);

    void inject(SiteFormActivity siteFormActivity);

    void inject(SiteGroupFormActivity siteGroupFormActivity);

    void inject(MainActivity mainActivity);

    void inject(MapPackagesFragment mapPackagesFragment);

    void inject(MappingFormActivity mappingFormActivity);

    void inject(SubjectPickerActivity subjectPickerActivity);

    void inject(MultipleSpeciesPickerActivity multipleSpeciesPickerActivity);

    void inject(StateSpeciesListPickerActivity stateSpeciesListPickerActivity);

    void inject(StateSpeciesPickerActivity stateSpeciesPickerActivity);

    void inject(RevisitFormActivity revisitFormActivity);

    void inject(RevisitsFragment revisitsFragment);

    void inject(UploadQueueFragment uploadQueueFragment);

}
