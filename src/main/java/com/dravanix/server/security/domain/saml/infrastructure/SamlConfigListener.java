/*
 * Publishes an AssertingPartyMetadataChanged domain event whenever a config save actually changes
 * one of four watched SAML properties. afterSaveValues receives the saved batch and narrows it to
 * watched names whose new value differs from the old one.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.config.listener.AbstractConfigListenerAdapter;
import com.dravanix.config.model.IPropertyChange;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.server.security.domain.saml.model.AssertingPartyMetadataChanged;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;
import lombok.extern.log4j.Log4j2;

@Log4j2
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class SamlConfigListener extends AbstractConfigListenerAdapter {

	@NonFinal
	DomainEventPublisher domainEventPublisher;

	List<String> propertyNamesToListenFor = List.of(
			"dravanix.saml.idp.metadata.file",
			"dravanix.saml.idp.metadata.url",
			"dravanix.saml.upload.metadata.manual.enabled",
			"dravanix.saml.enabled"
	);

	@Override
	public void afterSaveValues(Collection<IPropertyChange> propertyChanges) {
		var changedValues = propertyChanges.stream().distinct()
				.filter(e -> propertyNamesToListenFor.contains(e.getPropertyDefinition().getName()))
				.filter(e -> !Objects.equals(e.getNewValue(), e.getOldValue()))
				.toList();

		// Only one event is published per save batch, however many watched properties changed; a
		// batch with unrelated or unchanged values publishes nothing.
		if (!changedValues.isEmpty()) {
			domainEventPublisher.publish(new AssertingPartyMetadataChanged());
		}
	}
}
